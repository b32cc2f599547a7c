/*
 * Shows two AppsCityFragment pages in a ViewPager, type 1 first and type 2 second, both built with
 * the intent's "isNew" flag. Each image button jumps to its page, every page change swaps both
 * button images to mark the selected one, and the back button finishes the page.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dralaro.fragments.AppsCityFragment;
import com.dralaro.style.StyleSlidingBackAnimActivity;

/**
 * 全部城市/景区: two AppsCityFragment pages, cities (type 1) and scenic areas (type 2), in the
 * layout and with the buttons of QRCodeActivity. "isNew" is passed on to the fragments.
 */
public class OtherAppInfoActivity extends StyleSlidingBackAnimActivity {

	private ImageView bn_city, bn_jingqu;
	private ViewPager vp;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_other_app;
	}

	@Override
	public void findView() {
		bn_city = (ImageView) findViewById(R.id.bn_city);
		bn_jingqu = (ImageView) findViewById(R.id.bn_jingqu);
		vp = (ViewPager) findViewById(R.id.vp);
		findViewById(R.id.bn_back).setOnClickListener(this);
		bn_city.setOnClickListener(this);
		bn_jingqu.setOnClickListener(this);
	}

	@Override
	public void init() {
		final boolean isNew = getIntent().getBooleanExtra("isNew", false);
		vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			// Both fragments are made once with the adapter, and getItem returns the same instance
			// for its position; FragmentPagerAdapter asks for it only when its fragment manager
			// does not already hold that page.
			private Fragment city = new AppsCityFragment(1, isNew);
			private Fragment jingqu = new AppsCityFragment(2, isNew);

			@Override
			public Fragment getItem(int position) {
				return position == 0 ? city : jingqu;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Page 0 pairs cjtab_02_01b with cjtab_01_02a, and page 1 pairs cjtab_01_01a with
				// cjtab_02_02b. The listener runs only when the page changes, so the images shown
				// at start are those set in the layout.
				bn_city.setImageResource(position == 0 ? R.drawable.cjtab_02_01b : R.drawable.cjtab_01_01a);
				bn_jingqu.setImageResource(position == 0 ? R.drawable.cjtab_01_02a : R.drawable.cjtab_02_02b);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_back:
			finish();
			break;
		case R.id.bn_city:
			vp.setCurrentItem(0);
			break;
		case R.id.bn_jingqu:
			vp.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
}

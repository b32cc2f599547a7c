/*
 * Pages through the serialized list of AssetsPicInfo passed as "infos", one ImageView per picture,
 * opening at the "index" extra. PicAdapter loads each picture through ImageLoader with a
 * width-limited URL from PicDictToll.getUrl. Every page change calls showInfo, which refreshes the
 * title, the "n/total" counter and the like count for that item.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralaro.cai_lib.tolls.Cai_Null;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.util.Utils;
import com.dralaro.values.AssetsPicInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 大图浏览: swipes through the passed "infos" starting at "index", with the title, position and
 * like count of the picture shown.
 */
public class PicDetailActivity extends StyleSlidingBackAnimActivity {

	private ViewPager vp_pic;
	private TextView tv_title, tv_num, tv_dianzan;
	private List<AssetsPicInfo> infos;
	private DisplayImageOptions options;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_pic_detail;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		vp_pic = (ViewPager) findViewById(R.id.vp_pic);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_dianzan = (TextView) findViewById(R.id.tv_dianzan);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void init() {
		infos = (List<AssetsPicInfo>) getIntent().getSerializableExtra("infos");
		int index = getIntent().getIntExtra("index", 0);
		// Failed loads show no_photo. Images are cached in memory and on disk, downsampled by
		// whole-number factors, and decoded as RGB_565, which takes 2 bytes per pixel instead of
		// 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.no_photo).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		vp_pic.setAdapter(new PicAdapter());
		vp_pic.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showInfo(position);
			}
		});
		// When index is 0, the page that is already current, setCurrentItem reports no page
		// change, so showInfo is also called directly. index must lie inside infos, because
		// showInfo reads infos.get(index) without a check.
		vp_pic.setCurrentItem(index);
		showInfo(index);
	}

	private void showInfo(int position) {
		AssetsPicInfo info = infos.get(position);
		tv_title.setText(Cai_Null.setText(info.getTitle()));
		// Shows the 1-based position: the third of 8 pictures, at position 2, reads "3/8".
		tv_num.setText((position + 1) + "/" + infos.size());
		tv_dianzan.setText(Utils.dianZan(info.getSaygood()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_back) {
			finish();
		}
	}

	private class PicAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(PicDetailActivity.this);
			// For an http or https address, 590 is appended as a width query; local paths pass
			// through unchanged.
			ImageLoader.getInstance().displayImage(PicDictToll.getUrl(infos.get(position).getUrl(), 590), imageView, options);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view that instantiateItem added is also its key, so it is removed here and
			// matched by identity in isViewFromObject.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}

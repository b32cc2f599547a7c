/*
 * Sets the title bar from the extra keyed by ZNewLianShuJQFragment.TITLE. It then adds a
 * ZNewLianShuJQFragment built from the ID extra into the R.id.fragment container, and the back
 * button finishes the page.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.view.View;
import android.widget.TextView;

import com.dralaro.fragments.ZNewLianShuJQFragment;
import com.dralaro.style.StyleSlidingBackAnimActivity;

/**
 * 新版单位详情: hosts ZNewLianShuJQFragment for the unit "id" under a title bar with "title".
 */
public class ZNewUnitDetailActivity extends StyleSlidingBackAnimActivity {

	@Override
	public int layoutResID() {
		return R.layout.activity_znew_unit_detail;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_back).setOnClickListener(this);
	}

	@Override
	public void init() {
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra(ZNewLianShuJQFragment.TITLE));
		// This uses add rather than replace, so the fragment goes on top of whatever the container
		// already holds.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment, new ZNewLianShuJQFragment(getIntent().getStringExtra(ZNewLianShuJQFragment.ID)))
				.commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_back) {
			finish();
		}
	}
}

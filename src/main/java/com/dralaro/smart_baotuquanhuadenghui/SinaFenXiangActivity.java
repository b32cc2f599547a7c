/*
 * Lets the user edit a share text and a set of picture paths, then hands both to the share service
 * and opens its panel. init takes the "info" extra, cuts it to 40 characters, and puts it in the
 * editor. The picture pager is backed by vpInfos, which the fragment callbacks and
 * onActivityResult change in place before notifying the adapter.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralaro.adapters.ViewPageSinaPicAdapter;
import com.dralaro.cai_lib.views.XListView;
import com.dralaro.dialog.PhotoDialogActivity;
import com.dralaro.fragments.SinaPicFragment;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.values.PingLunInfo;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class SinaFenXiangActivity extends StyleSlidingBackAnimActivity {

	private TextView tv_back;
	private TextView tv_fenxiang;
	private EditText et_content;
	private ViewPager vp_pic;
	private XListView lv_pinglun;
	private List<String> vpInfos;
	private List<PingLunInfo> lvInfos;
	private ViewPageSinaPicAdapter pageSinaPicAdapter;

	private Context context;
	private String info;
	private Intent data;

	/**
	 * Share service looked up by its descriptor key; fenXiang fills it and onClick opens it.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_sina;
	}

	@Override
	public void findView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		tv_fenxiang = (TextView) findViewById(R.id.tv_fenxiang);
		tv_fenxiang.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
		vp_pic = (ViewPager) findViewById(R.id.vp_pic);
		lv_pinglun = (XListView) findViewById(R.id.lv_pinglun);
	}

	@Override
	public void init() {
		context = this;
		data = getIntent();
		info = data.getStringExtra("info");
		// A 50-character text, for example, becomes its first 40 characters plus "...", 43 in all;
		// a text of 40 or fewer characters is kept as is.
		if (info.length() > 40) {
			info = info.substring(0, 40) + "...";
		}
		et_content.setText(info);

		vpInfos = new ArrayList<String>();
		lvInfos = new ArrayList<PingLunInfo>();

		pageSinaPicAdapter = new ViewPageSinaPicAdapter(
				getSupportFragmentManager(), vpInfos,
				new SinaPicFragment.SinaFenXiangIF() {

					@Override
					public void delPic(final int index) {
						vpInfos.remove(index);
						pageSinaPicAdapter.notifyDataSetChanged();
					}

					@Override
					public void addPic() {
						// Opens the photo picker with entry type 2 and request code 1; the picked
						// path comes back through onActivityResult.
						Intent intent = new Intent(context,
								PhotoDialogActivity.class);
						intent.putExtra("enterType", 2);
						startActivityForResult(intent, 1);
					}

					@Override
					public void bigPic(final int index) {
					}
				});
		vp_pic.setAdapter(pageSinaPicAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_fenxiang:
			fenXiang();
			// fenXiang runs first, so the panel opens with the current text and pictures already
			// set.
			mController.openShare(this, false);
			break;

		default:
			break;
		}
	}

	private void fenXiang() {
		// Reads the editor again, so edits made after init are what gets shared; the fixed suffix
		// is appended with no separator.
		info = et_content.getText().toString().trim();
		mController.setShareContent(info + "http://www.tour-guide.example/?cat=25");

		// An empty picture list sets no image.
		for (int i = 0; i < vpInfos.size(); i++) {
			UMImage img = new UMImage(context, vpInfos.get(i));
			mController.setShareImage(img);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request that returns result code 1 adds its picPath to the pager; other results
		// leave the list unchanged.
		if (resultCode == 1) {
			vpInfos.add(data.getStringExtra("picPath"));
			pageSinaPicAdapter.notifyDataSetChanged();
		}
	}
}

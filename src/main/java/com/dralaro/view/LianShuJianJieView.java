/*
 * Builds the detail page for one unit from a UnitDetailInfo: it fills the contact, address, price,
 * opening time and introduction fields, starts a RecommendListTask, and attaches a CommentView
 * below. setView must run before getView, and it stores detailInfo for the click handlers.
 * Recommendations arrive later through recommendListIF, which adds one tappable item per result.
 * Taps on the phone, address and picture rows are handled in onClick, and onRestart passes a new
 * user to the comment view.
 */
package com.dralaro.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.RecommendListTask;
import com.dralaro.cai_lib.permission.PermissionTool;
import com.dralaro.cai_lib.tolls.Cai_Null;
import com.dralaro.cai_lib.views.Cai_TextView;
import com.dralaro.smart_baotuquanhuadenghui.LianShuJQActivity;
import com.dralaro.smart_baotuquanhuadenghui.MapDActivity;
import com.dralaro.smart_baotuquanhuadenghui.PicShiJingActivity;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.tolls.Cai_CallTellDialog;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.util.Utils;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/** 
* @ClassName: LianShuJianJieView 
* @Description: 联数简介
 */
public class LianShuJianJieView implements View.OnClickListener {

	private View view;
	private Context context;
	private LayoutInflater layoutInflater;

	private LinearLayout ll_comment;
	private LinearLayout mg_detail_tuijian;// 为你推荐
	private LinearLayout ll_xiangguan;
	private TextView tv_tell;
	// 评论事件处理类
	private CommentView commentView;

	/**
	 * Kept from setView so that onClick can read the unit id and coordinates.
	 */
	private UnitDetailInfo detailInfo;

	private UserInfo userInfo;

	public LianShuJianJieView(Context context, UserInfo userInfo) {
		this.context = context;
		this.userInfo = userInfo;
		layoutInflater = LayoutInflater.from(context);
	}

	public void setView(UnitDetailInfo detailInfo) {
		this.detailInfo = detailInfo;
		view = layoutInflater.inflate(R.layout.daolan_fragment_lianshu_jq1,
				null);

		RelativeLayout rl_tell = (RelativeLayout) view
				.findViewById(R.id.rl_tell);
		RelativeLayout rl_dizhi = (RelativeLayout) view
				.findViewById(R.id.rl_dizhi);
		// Held as a field because the call dialog reads the number from this text when the user
		// confirms.
		tv_tell = (TextView) view.findViewById(R.id.tv_tell);
		TextView tv_dizhi = (TextView) view.findViewById(R.id.tv_dizhi);
		TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
		TextView tv_opentime = (TextView) view.findViewById(R.id.tv_opentime);
		LinearLayout ll_shijing = (LinearLayout) view
				.findViewById(R.id.ll_shijing);
		Cai_TextView tv_content = (Cai_TextView) view
				.findViewById(R.id.tv_content);
		tv_content.setTextColor(context.getResources().getColor(
				com.dralaro.cai_lib_tolls.R.color.huise_hint));
		mg_detail_tuijian = (LinearLayout) view
				.findViewById(R.id.mg_detail_tuijian);
		ll_xiangguan = (LinearLayout) view.findViewById(R.id.ll_xiangguan);

		ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);

		// 监听
		rl_tell.setOnClickListener(this);
		rl_dizhi.setOnClickListener(this);
		ll_shijing.setOnClickListener(this);

		tv_tell.setText(Cai_Null.setText(detailInfo.getContact_info()));
		tv_dizhi.setText(Cai_Null.setText(detailInfo.getAddress()));
		tv_price.setText(Cai_Null.setText(detailInfo.getPrice_info()));
		tv_opentime.setText(Cai_Null.setText(detailInfo.getOpen_time()));
		tv_content.setText(Cai_Null.setText(detailInfo.getIntroduction()));
		// 获取为你推荐结果集
		new RecommendListTask(detailInfo.getUnit_id(), 10, 1,
				recommendListIF).execute();

		// 设置评论区域
		commentView = new CommentView(context, "unit",
				detailInfo.getUnit_id(), userInfo);
		// A new CommentView is created on each setView call; onRestart reaches only the latest
		// one.
		ll_comment.addView(commentView.getView());

	}

	// 回调接口
	RecommendListTask.RecommendListIF recommendListIF = new RecommendListTask.RecommendListIF() {

		@Override
		public void onPostExecute(final List<UnitDetailInfo> result, int total) {
			// With no results the recommendation section is not made visible and no items are
			// added.
			if (result.size() == 0) {
				return;
			}
			DisplayImageOptions options;
			ImageLoader imageLoader;
			// The same default image is used while loading, for an empty URI and on failure;
			// images are cached in memory and on disk and decoded as RGB_565.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.image_def)
					.showImageForEmptyUri(R.drawable.image_def)
					.showImageOnFail(R.drawable.image_def).cacheInMemory(true)
					.cacheOnDisk(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			ll_xiangguan.setVisibility(View.VISIBLE);

			for (int i = 0; i < result.size(); i++) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.daolan_item_tuijian, null);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.iv_tuijian);
				final TextView textView = (TextView) view
						.findViewById(R.id.tv_name);
				textView.setText(result.get(i).getUnit_name());

				// A null thumbnail URL shows the default image directly; otherwise the URL is
				// passed through PicDictToll.getUrl with 405.
				if (result.get(i).getThumb_url() != null) {
					imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(
							PicDictToll.getUrl(result.get(i).getThumb_url(),
									405), imageView, options);
				} else {
					imageView.setImageResource(R.drawable.image_def);
				}
				// A final copy of i is needed because the click listener runs later and cannot
				// capture the loop variable.
				final int index = i;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								LianShuJQActivity.class);
						intent.putExtra("id", result.get(index).getUnit_id());
						intent.putExtra("title", result.get(index)
								.getUnit_name());
						intent.putExtra("enterType", true);
						context.startActivity(intent);
					}
				});
				mg_detail_tuijian.addView(view);
			}
		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_tell:
			new Cai_CallTellDialog(context, new Cai_CallTellDialog.CallTellIF() {

				@Override
				public void isDone(boolean isCall) {
					if (isCall) {
						// The number is read from the displayed text at confirm time, so an empty
						// contact text starts no call.
						String tell = tv_tell.getText().toString();
						if (!tell.equals("")) {
							Intent intent = new Intent("android.intent.action.CALL",
									Uri.parse("tel:" + tell));
							// Without the CALL_PHONE permission, a toast asks the user to grant it
							// and no call is started.
							if (PermissionTool.checkSelfPermission(context,Manifest.permission.CALL_PHONE)!=PackageManager.PERMISSION_GRANTED){
								Utils.showToast(context, "请先设置拨打电话权限");
							} else {
								context.startActivity(intent);
							}
						}
					}
				}
			}).showDialog();
			break;
		case R.id.rl_dizhi:
			// Both coordinates must be non-null and non-empty before the map opens; otherwise a
			// toast reports that there are no coordinates.
			if (detailInfo.getLatitude() != null
					&& detailInfo.getLongitude() != null
					&& !detailInfo.getLatitude().equals("")
					&& !detailInfo.getLongitude().equals("")) {
				Intent intent = new Intent(context, MapDActivity.class);
				intent.putExtra("info", detailInfo);
				// The cast below requires context to be an Activity; the transition slides the new
				// screen in from the right.
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.activity_enter_right,
						R.anim.activity_yuandian);
			} else {
				Toast.makeText(context, "没有坐标信息", Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.ll_shijing:
			Intent intent = new Intent(context, PicShiJingActivity.class);
			intent.putExtra("id", detailInfo.getUnit_id());
			intent.putExtra("type", "2");
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(
					R.anim.activity_enter_xia, R.anim.activity_yuandian);
			break;
		}

	}

	/**
	 * @Description: 重新加载数据
	 */
	public void onRestart(UserInfo userInfo) {
		// commentView stays null until setView has run, so an earlier onRestart does nothing.
		if (commentView != null) {
			commentView.onRestart(userInfo);
		}
	}

	public View getView() {
		return view;
	}

}

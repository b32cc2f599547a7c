/*
 * Builds a city page header from a CityFaceInfo. setView inflates the layout, finds its widgets,
 * fills the four tab labels and the like count, wires one shared click listener and hands the
 * title image to a DetailPicViewPager. Tab taps go through viewPagerTitle, which restyles the old
 * and new tab, updates mIndex and reports the index to the host's LianShuTiTuCityIF.menu. A like
 * tap only calls the host's dianzan(); the request is sent when the host calls dianZan(UserInfo).
 * setView must run before getView returns a view and before dianZan, which reads appInfo.
 */
package com.dralaro.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.DianZanAPI;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.values.AppInfo;
import com.dralaro.values.CityFaceInfo;
import com.dralaro.values.ImageInfo;
import com.dralaro.values.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 联数图集城市界面
 */
public class LianShuTiTuCityView {
	/** 基础信息类 **/
	private AppInfo appInfo;
	private Context context;
	private View view;
	private List<ImageInfo> imageInfos;
	/** ViewPager相关 **/
	private ViewPager vp_pic;
	private ImageView iv_def;
	private LinearLayout ll_point;
	private LianShuTiTuCityIF lianShuTiTuIF;
	private TextView tv_jieshao;
	private TextView tv_toutiao;
	private TextView tv_gonglv;
	private TextView tv_jingdian;
	private ImageView iv_jieshao;
	private ImageView iv_toutiao;
	private ImageView iv_gonglv;
	private ImageView iv_jingdian;
	/**
	 * Index of the selected tab, 0 to 3. It starts at 0 and only viewPagerTitle changes it, so the
	 * listener can ignore taps on the tab already shown.
	 */
	private int mIndex = 0;
	private LinearLayout ll_jieshao, ll_toutiao, ll_gonglv, ll_jingdian;
	/**
	 * Three dividers among the four tabs; viewPagerTitle hides the ones next to the selected tab.
	 */
	private View view_l, view_m, view_r;
	private LinearLayout ll_dianzan;
	private ImageView iv_dianzan;
	private TextView tv_dianzan;

	/**
	 * Shared by the like button and all four tabs. Each tab case passes its own index and the
	 * current mIndex, and does nothing when that tab is already selected, so menu is not fired
	 * twice for the same tab.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_jieshao:
				if (mIndex != 0) {
					viewPagerTitle(0, mIndex);
				}

				break;
			case R.id.ll_toutiao:
				if (mIndex != 1) {
					viewPagerTitle(1, mIndex);
				}
				break;
			case R.id.ll_gonglv:
				if (mIndex != 2) {
					viewPagerTitle(2, mIndex);
				}

				break;
			case R.id.ll_jingdian:
				if (mIndex != 3) {
					viewPagerTitle(3, mIndex);
				}

				break;
			// Only notifies the host; the like request itself starts in dianZan(UserInfo).
			case R.id.ll_dianzan:
				lianShuTiTuIF.dianzan();
				break;

			default:
				break;
			}
		}
	};

	public LianShuTiTuCityView(Context context,
			LianShuTiTuCityIF lianShuTiTuIF) {
		this.context = context;
		this.lianShuTiTuIF = lianShuTiTuIF;
	}

	public void setView(CityFaceInfo infos) {
		appInfo = infos.getAppInfo();

		// Inflated without a parent, so the root is not attached here; the host places the result
		// it gets from getView.
		view = LayoutInflater.from(context).inflate(
				R.layout.daolan_view_lianshu_titu, null);
		vp_pic = (ViewPager) view.findViewById(R.id.vp_pic);
		iv_def = (ImageView) view.findViewById(R.id.iv_def);
		ll_point = (LinearLayout) view.findViewById(R.id.ll_point);
		// 点赞相关
		ll_dianzan = (LinearLayout) view.findViewById(R.id.ll_dianzan);
		iv_dianzan = (ImageView) view.findViewById(R.id.iv_dianzan);
		tv_dianzan = (TextView) view.findViewById(R.id.tv_dianzan);

		ll_jieshao = (LinearLayout) view.findViewById(R.id.ll_jieshao);
		ll_toutiao = (LinearLayout) view.findViewById(R.id.ll_toutiao);
		ll_gonglv = (LinearLayout) view.findViewById(R.id.ll_gonglv);
		ll_jingdian = (LinearLayout) view.findViewById(R.id.ll_jingdian);

		iv_jieshao = (ImageView) view.findViewById(R.id.iv_jieshao);
		iv_toutiao = (ImageView) view.findViewById(R.id.iv_toutiao);
		iv_gonglv = (ImageView) view.findViewById(R.id.iv_gonglv);
		iv_jingdian = (ImageView) view.findViewById(R.id.iv_jingdian);

		tv_jieshao = (TextView) view.findViewById(R.id.tv_jieshao);
		tv_toutiao = (TextView) view.findViewById(R.id.tv_toutiao);
		tv_gonglv = (TextView) view.findViewById(R.id.tv_gonglv);
		tv_jingdian = (TextView) view.findViewById(R.id.tv_jingdian);

		tv_jieshao.setText("城市介绍");
		tv_toutiao.setText("资讯发现");
		tv_gonglv.setText("游记攻略");
		tv_jingdian.setText("相关推荐");

		tv_dianzan.setText(appInfo.getSaygood());

		view_l = view.findViewById(R.id.view_l);
		view_m = view.findViewById(R.id.view_m);
		view_r = view.findViewById(R.id.view_r);

		ll_dianzan.setOnClickListener(clickListener);
		ll_jieshao.setOnClickListener(clickListener);
		ll_toutiao.setOnClickListener(clickListener);
		ll_gonglv.setOnClickListener(clickListener);
		ll_jingdian.setOnClickListener(clickListener);
		// Must come after the widgets are found, since the pager is given iv_def, ll_point and
		// vp_pic.
		initPics(infos.getDetail().getTitleImageUrl());

	}

	/**
	 * 初始化图片信息
	 * 
	 * @param imageUrl
	 */
	private void initPics(String imageUrl) {
		// A new list is made on each call. When imageUrl is null it stays empty and no
		// DetailPicViewPager is created.
		imageInfos = new ArrayList<ImageInfo>();
		
		if(imageUrl!=null){
			// The single title image is wrapped as an ImageInfo with only its thumb URL set,
			// giving the pager a one-item list.
			ImageInfo imageInfo = new ImageInfo();
			imageInfo.setThumb_url(imageUrl);
			imageInfos.add(imageInfo);
			new DetailPicViewPager(context, iv_def, ll_point, vp_pic, imageInfos); 
		}

	}

	public View getView() {
		return view;
	}

	public interface LianShuTiTuCityIF {
		void menu(int index);

		void dianzan();
	}

	/**
	 * 点赞
	 * 
	 * @param userInfo
	 */
	public void dianZan(UserInfo userInfo) {

		// Reads appInfo, so setView must have run first; userInfo must be non-null because its
		// token is read here. The request starts with execute() and reports back in isDone.
		new DianZanAPI(appInfo.getId(), null, "4",
				userInfo.getToken(), new DianZanAPI.DianzaiIF() {
					@Override
					public void isDone(boolean isSC, String state,
							String saygoodNum) {
						// On success the icon and count take the returned values and the button is
						// made unclickable, so it cannot fire again. On failure the returned state
						// text is shown as a toast and the button stays active.
						if (isSC) {
							iv_dianzan.setImageResource(R.drawable.a_icon01bb);
							tv_dianzan.setText(saygoodNum);
							ll_dianzan.setClickable(false);
						} else {
							Toast.makeText(context, state, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}).execute();
	}

	/**
	 * Moves the highlight from prePosition to position, then records the new index and tells the
	 * host. Example: going from 2 to 0, tab 2 gets back a touming background, baise text and its b
	 * icon, tab 0 gets the selected colors and its a icon, and only view_l is hidden. After that
	 * mIndex is 0 and menu(0) is called.
	 */
	private void viewPagerTitle(int position, int prePosition) {
		// All dividers are reset first, so each case below only has to hide the ones next to the
		// new tab.
		view_l.setVisibility(View.VISIBLE);
		view_m.setVisibility(View.VISIBLE);
		view_r.setVisibility(View.VISIBLE);
		switch (prePosition) {
		case 0:
			ll_jieshao.setBackgroundColor(context.getResources().getColor(
					R.color.touming));
			tv_jieshao
					.setTextColor(context.getResources().getColor(com.dralaro.cai_lib_tolls.R.color.baise));
			iv_jieshao.setImageResource(R.drawable.lianshu_icon_menu_01b);
			break;
		case 1:
			ll_toutiao.setBackgroundColor(context.getResources().getColor(
					R.color.touming));
			tv_toutiao.setTextColor(context.getResources().getColor(
					com.dralaro.cai_lib_tolls.R.color.baise));
			iv_toutiao.setImageResource(R.drawable.lianshu_icon_menu_02b);
			break;
		case 2:
			ll_gonglv.setBackgroundColor(context.getResources().getColor(
					R.color.touming));
			tv_gonglv
					.setTextColor(context.getResources().getColor(com.dralaro.cai_lib_tolls.R.color.baise));
			iv_gonglv.setImageResource(R.drawable.lianshu_icon_menu_03b);
			break;
		case 3:
			ll_jingdian.setBackgroundColor(context.getResources().getColor(
					R.color.touming));
			tv_jingdian.setTextColor(context.getResources().getColor(
					com.dralaro.cai_lib_tolls.R.color.baise));
			iv_jingdian.setImageResource(R.drawable.lianshu_icon_menu_04b);
			break;
		default:
			break;
		}
		// Hidden dividers: 0 hides view_l, 1 hides view_l and view_m, 2 hides view_m and view_r, 3
		// hides view_r.
		switch (position) {
		case 0:
			ll_jieshao.setBackgroundColor(context.getResources().getColor(
					com.dralaro.cai_lib_tolls.R.color.baise));
			tv_jieshao.setTextColor(context.getResources().getColor(
					R.color.list_select));
			iv_jieshao.setImageResource(R.drawable.lianshu_icon_menu_01a);
			view_l.setVisibility(View.GONE);
			break;
		case 1:
			ll_toutiao.setBackgroundColor(context.getResources().getColor(
					com.dralaro.cai_lib_tolls.R.color.baise));
			tv_toutiao.setTextColor(context.getResources().getColor(
					R.color.list_select));
			iv_toutiao.setImageResource(R.drawable.lianshu_icon_menu_02a);
			view_l.setVisibility(View.GONE);
			view_m.setVisibility(View.GONE);
			break;
		case 2:
			ll_gonglv
					.setBackgroundColor(context.getResources().getColor(com.dralaro.cai_lib_tolls.R.color.baise));
			tv_gonglv.setTextColor(context.getResources().getColor(
					R.color.list_select));
			iv_gonglv.setImageResource(R.drawable.lianshu_icon_menu_03a);
			view_m.setVisibility(View.GONE);
			view_r.setVisibility(View.GONE);
			break;
		case 3:
			ll_jingdian.setBackgroundColor(context.getResources().getColor(
					com.dralaro.cai_lib_tolls.R.color.baise));
			tv_jingdian.setTextColor(context.getResources().getColor(
					R.color.list_select));
			iv_jingdian.setImageResource(R.drawable.lianshu_icon_menu_04a);
			view_r.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		// Stored after the restyle so the next tap restores this tab. An index outside 0 to 3
		// still updates mIndex and reaches menu, though no tab is restyled.
		mIndex = position;
		lianShuTiTuIF.menu(position);
	}
}

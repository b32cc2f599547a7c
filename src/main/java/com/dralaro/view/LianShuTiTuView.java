/*
 * Builds a detail header from a UnitDetailInfo. setView inflates the layout, wires a shared click
 * listener, fills the like count and starts a DetailPicViewPager over the item's images with
 * setZidong(true). Tab taps run viewPagerTitle, which restyles the old and new tab, stores mIndex
 * and reports the index through LianShuTiTuIF.menu. Taps on ll_jingqu go to the host's onClick,
 * and the like button goes to its dianZan(). The host sends the like itself with
 * dianZan(UserInfo), and it can later call closeDPZiDong to turn the pager's setZidong off.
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
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.UserInfo;

/**
 * 联数图集界面
 */
public class LianShuTiTuView {
	/** 基础信息类 **/
	private UnitDetailInfo detailInfo;
	private Context context;
	private View view;
	/** ViewPager相关 **/
	private ViewPager vp_pic;
	private ImageView iv_def;
	private LinearLayout ll_point;
	private LianShuTiTuIF lianShuTiTuIF;
	private TextView tv_jieshao;
	private TextView tv_toutiao;
	private TextView tv_gonglv;
	private TextView tv_jingdian;
	private ImageView iv_jieshao;
	private ImageView iv_toutiao;
	private ImageView iv_gonglv;
	private ImageView iv_jingdian;
	// 景区介绍相关
	private LinearLayout ll_jingqu;
	/**
	 * Index of the selected tab, 0 to 3. It starts at 0 and only viewPagerTitle changes it, so
	 * repeated taps on the shown tab are ignored.
	 */
	private int mIndex = 0;
	private LinearLayout ll_jieshao, ll_toutiao, ll_gonglv, ll_jingdian;
	private View view_l, view_m, view_r;
	private LinearLayout ll_menu, ll_dianzan;
	private ImageView iv_dianzan;
	private TextView tv_dianzan;
	/**
	 * Kept so closeDPZiDong can reach the pager after setView; it is null until then.
	 */
	private DetailPicViewPager detailPicViewPager;

	/**
	 * Shared by ll_jingqu, the like button and all four tabs. A tab case does nothing when that
	 * tab is already selected, so menu never fires twice in a row for one index.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only reachable when setView found detailInfo.getApp() non-null, since the listener
			// is attached to ll_jingqu only in that case.
			case R.id.ll_jingqu:
				lianShuTiTuIF.onClick();
				break;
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
			case R.id.ll_dianzan:
				// Only notifies the host; the request itself is sent by dianZan(UserInfo).
				lianShuTiTuIF.dianZan();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 关闭轮播图自动播放
	 */
	public void closeDPZiDong() {
		// Before setView there is no pager, so the call does nothing.
		if (detailPicViewPager != null) {
			detailPicViewPager.setZidong(false);
			
		
		}
	}

	public LianShuTiTuView(Context context, LianShuTiTuIF lianShuTiTuIF) {
		this.context = context;
		this.lianShuTiTuIF = lianShuTiTuIF;
	}

	public void setView(UnitDetailInfo detailInfo) {
		// Kept for dianZan, which reads the unit id from it, so setView must run before any like
		// is sent.
		this.detailInfo = detailInfo;

		view = LayoutInflater.from(context).inflate(
				R.layout.daolan_view_lianshu_titu, null);

		vp_pic = (ViewPager) view.findViewById(R.id.vp_pic);
		iv_def = (ImageView) view.findViewById(R.id.iv_def);
		ll_point = (LinearLayout) view.findViewById(R.id.ll_point);
		// 点赞相关
		ll_dianzan = (LinearLayout) view.findViewById(R.id.ll_dianzan);
		iv_dianzan = (ImageView) view.findViewById(R.id.iv_dianzan);
		tv_dianzan = (TextView) view.findViewById(R.id.tv_dianzan);

		// 景区介绍相关
		ll_jingqu = (LinearLayout) view.findViewById(R.id.ll_jingqu);
		ll_menu = (LinearLayout) view.findViewById(R.id.ll_menu);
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

		view_l = view.findViewById(R.id.view_l);
		view_m = view.findViewById(R.id.view_m);
		view_r = view.findViewById(R.id.view_r);

		ll_dianzan.setOnClickListener(clickListener);
		ll_jieshao.setOnClickListener(clickListener);
		ll_toutiao.setOnClickListener(clickListener);
		ll_gonglv.setOnClickListener(clickListener);
		ll_jingdian.setOnClickListener(clickListener);
		tv_dianzan.setText(detailInfo.getSaygood());

		// Created after the pager widgets are found; setZidong(true) is applied right after
		// construction, and closeDPZiDong can undo it.
		detailPicViewPager = new DetailPicViewPager(context, iv_def, ll_point, vp_pic,
				detailInfo.getImages());
		detailPicViewPager.setZidong(true);
		// With an app present the ll_jingqu row is shown and clickable. Without one the whole
		// ll_menu row is hidden, though its tabs keep their listeners.
		if (detailInfo.getApp() != null) {
			ll_jingqu.setVisibility(View.VISIBLE);
			ll_jingqu.setOnClickListener(clickListener);
		} else {
			ll_menu.setVisibility(View.GONE);
		}
		// Gives tab 0 the huise_bg background at start, the same one viewPagerTitle uses when tab
		// 0 is selected again; the other tabs use baise when selected.
		ll_jieshao.setBackgroundColor(context.getResources().getColor(
				com.dralaro.cai_lib_tolls.R.color.huise_bg));
	}

	public View getView() {
		return view;
	}

	public interface LianShuTiTuIF {
		void onClick();

		void menu(int index);
		
		void dianZan();
	}

	/**
	 * 点赞
	 * 
	 * @param userInfo
	 */
	public void dianZan (UserInfo userInfo) {
	
		// userInfo must be non-null because its token is read. The request starts with execute()
		// and reports back in isDone.
		new DianZanAPI(detailInfo.getUnit_id(), null, "1", userInfo.getToken(), new DianZanAPI.DianzaiIF() {
			@Override
			public void isDone(boolean isSC, String state, String saygoodNum) {
				// On success the icon and count take the returned values and the button is made
				// unclickable. On failure the returned state text is shown as a toast and the
				// button stays usable for another try.
				if (isSC) {
					iv_dianzan.setImageResource(R.drawable.a_icon01bb);
					tv_dianzan.setText(saygoodNum);
					ll_dianzan.setClickable(false);
				} else {
					Toast.makeText(context, state,Toast.LENGTH_SHORT).show();
				}
			}
		}).execute();
	}

	/**
	 * Moves the highlight from prePosition to position. Example: going from 0 to 3, tab 0 gets
	 * back a touming background, baise text and its b icon, tab 3 gets a baise background,
	 * list_select text and its a icon, and only view_r is hidden. After that mIndex is 3 and
	 * menu(3) is called.
	 */
	private void viewPagerTitle(int position, int prePosition) {
		// All dividers are reset first, so each case below only hides the ones next to the new
		// tab.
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
		// hides view_r. Only tab 0 uses huise_bg as its selected background.
		switch (position) {
		case 0:
			ll_jieshao.setBackgroundColor(context.getResources().getColor(
					com.dralaro.cai_lib_tolls.R.color.huise_bg));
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
		// still updates mIndex and reaches menu without restyling any tab.
		mIndex = position;
		lianShuTiTuIF.menu(position);
	}
}

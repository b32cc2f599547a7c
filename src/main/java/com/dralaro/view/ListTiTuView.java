/*
 * Builds a two-tab sort switcher and one item row from a single inflated layout. setView inflates
 * daolan_view_list_titu2, caches its child views and wires the "nearest" and "most popular" tabs.
 * getView then fills the row from a UnitDetailInfo and returns that same view. setView must run
 * before getView, because getView writes into the child views that setView looks up. Tab state
 * lives in mSelectTag, which BgChange reads to choose the highlight and then flips; each tab click
 * restyles through BgChange and then notifies the ListTiTuOnclick given to the constructor.
 */
package com.dralaro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.UnitDetailInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ListTiTuView {

	/**
	 * BgChange reads this as which tab to highlight (true = most popular) and then flips it, so
	 * between calls true means the nearest tab is the one shown as selected; the click handlers
	 * rely on that post-flip meaning.
	 */
	private boolean mSelectTag = true;// 判断当前是离我最近还是最受欢迎两个选择中的一个，用来对点击事件进行判断
	private View view;
	private LinearLayout ll_list_zuijin;
	private LinearLayout ll_list_huanying;
	private TextView iv_list_zuijin;
	private TextView tv_list_zuijin;
	private TextView iv_list_huanying;
	private TextView tv_list_huanying;
	private Context mContext;
	private ListTiTuOnclick mListTiTuOnclick;

	private ImageView iv_list_pic;
	private TextView tv_list_name;
	private TextView tv_list_dianzan;
	private TextView tv_list_juli;
	private TextView tv_list_dizi;

	private DisplayImageOptions options;

	public ListTiTuView(Context context, ListTiTuOnclick listTiTuOnclicks) {
		mListTiTuOnclick = listTiTuOnclicks;
		mContext = context;
		// Every image this view loads shares these options: def_pic_405 covers loading, an empty
		// URI and failure, results are cached in memory and on disk, and RGB_565 stores 2 bytes
		// per pixel instead of ARGB_8888's 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.def_pic_405) // resource or
															// drawable
				.showImageForEmptyUri(R.drawable.def_pic_405) // resource or
																// drawable
				.showImageOnFail(R.drawable.def_pic_405) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setView(LayoutInflater inflater,String sortby) {
		view = inflater.inflate(R.layout.daolan_view_list_titu2, null);

		iv_list_pic = (ImageView) view.findViewById(R.id.iv_list_pic);
		tv_list_name = (TextView) view.findViewById(R.id.tv_list_name);
		tv_list_dianzan = (TextView) view.findViewById(R.id.tv_list_dianzan);
		tv_list_juli = (TextView) view.findViewById(R.id.tv_list_juli);
		tv_list_dizi = (TextView) view.findViewById(R.id.tv_list_dizi);

		ll_list_zuijin = (LinearLayout) view.findViewById(R.id.ll_list_zuijin);
		iv_list_zuijin = (TextView) view.findViewById(R.id.iv_list_zuijin);
		tv_list_zuijin = (TextView) view.findViewById(R.id.tv_list_zuijin);

		ll_list_huanying = (LinearLayout) view
				.findViewById(R.id.ll_list_huanying);
		iv_list_huanying = (TextView) view.findViewById(R.id.iv_list_huanying);
		tv_list_huanying = (TextView) view.findViewById(R.id.tv_list_huanying);
		// 判断当前排序方式，进行CheckBox
		if(sortby.equals("distance")){
			mSelectTag = false;
		}else if(sortby.equals("favor")){
			mSelectTag = true;
		}
		BgChange(mSelectTag);
		
		ll_list_zuijin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// True here means nearest is already shown, so the click only logs; otherwise
				// BgChange(false) highlights nearest and flips the flag to true, and then the
				// callback is told.
				if (mSelectTag) {
					Mlog.d("当前已经是离我最近");
				} else {
					BgChange(mSelectTag);
					mListTiTuOnclick.ZuiJin();
				}
			}
		});
		ll_list_huanying.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This mirrors the nearest tab: with the flag true, BgChange(true) highlights most
				// popular and leaves the flag false, so a second click only logs.
				if (mSelectTag) {
					BgChange(mSelectTag);
					mListTiTuOnclick.HuanYing();
				} else {
					Mlog.d("当前已经是最受欢迎");
				}
			}
		});
	}

	// 给控件赋值
	public View getView(UnitDetailInfo xinXianInfo) {

		tv_list_name.setText(xinXianInfo.getUnit_name()); // 景点名称
		tv_list_dianzan.setText(xinXianInfo.getSaygood()); // 景点点赞
		// The like count is set first and then replaced with "0" when it is null, so a missing
		// count reads as zero.
		if (xinXianInfo.getSaygood() == null) {
			tv_list_dianzan.setText("0");
		}
		tv_list_dizi.setText(xinXianInfo.getAddress());// 景点地址

		// 计算距离
		double lat1 = Double.parseDouble(xinXianInfo.getLatitude());
		// Double.parseDouble throws on null or non-numeric text, so the item needs numeric
		// latitude and longitude strings; LatLngToM then formats the distance between them and the
		// device position held in the LocationInfo singleton.
		double lng1 = Double.parseDouble(xinXianInfo.getLongitude());

		double lat = LocationInfo.getInstance().getLat();
		double lng = LocationInfo.getInstance().getLng();

		tv_list_juli.setText(new LatLngToM().gps2String(lat1, lng1, lat, lng));

		// 图片加载
		if (xinXianInfo.getThumb_url()!=null) {
			// A thumbnail URL is loaded through PicDictToll.getUrl with 405, the same size as the
			// def_pic_405 placeholder; without a URL the placeholder is set directly.
			ImageLoader.getInstance().displayImage(PicDictToll.getUrl(xinXianInfo.getThumb_url(), 405), iv_list_pic,
					options);
		} else {
			iv_list_pic.setImageResource(R.drawable.def_pic_405);
		}
		// Every call returns the same view, so one instance backs only one visible row.
		return view;
	}

	// 背景改变
	private void BgChange(boolean tag) {
		// true paints most popular as selected (right tab, white label) and nearest as unselected;
		// false does the opposite.
		if (tag) {// 选择的是欢迎
			ll_list_zuijin
					.setBackgroundResource(R.drawable.f_tab_l_b);
			iv_list_zuijin
					.setBackgroundResource(R.drawable.f_icon2_01b);
			tv_list_zuijin.setTextColor(mContext.getResources().getColor(
					R.color.titleBg));
			ll_list_huanying
					.setBackgroundResource(R.drawable.f_tab_r_b);
			iv_list_huanying
					.setBackgroundResource(R.drawable.f_icon2_02a);
			tv_list_huanying.setTextColor(mContext
					.getResources().getColor(com.dralaro.cai_lib_tolls.R.color.baise));
		} else {// 选择的是最近
			ll_list_zuijin
					.setBackgroundResource(R.drawable.f_tab_l_a);
			iv_list_zuijin
					.setBackgroundResource(R.drawable.f_icon2_01a);
			tv_list_zuijin.setTextColor(mContext
					.getResources().getColor(com.dralaro.cai_lib_tolls.R.color.baise));
			ll_list_huanying
					.setBackgroundResource(R.drawable.f_tab_r_a);
			iv_list_huanying
					.setBackgroundResource(R.drawable.f_icon2_02b);
			tv_list_huanying.setTextColor(mContext.getResources().getColor(
					R.color.titleBg));
		}
		// This flip gives mSelectTag its post-call meaning; without it the flag never changes, so
		// one tab would fire its callback on every press and the other never.
		mSelectTag = !mSelectTag;
	}

	/**
	 * Receives tab changes: ZuiJin after switching to nearest, HuanYing after switching to most
	 * popular.
	 */
	public interface ListTiTuOnclick {
		public void ZuiJin();

		public void HuanYing();
	}
}

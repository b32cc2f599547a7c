/*
 * Builds the header view for a guide: it inflates a layout and fills the title, a day count and a
 * unit count from one GuideInfo, and returns a new view on each call.
 */
package com.dralaro.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.values.GuideInfo;

/** 
* @ClassName: GuanliTiTuView 
* @Description: 攻略标题图组件
 */
public class GuanliTiTuView {

	private GuanLiTiTuOnclick mGuanLiTiTuOnclick;
	private Context mContext;

	public interface GuanLiTiTuOnclick {
	}

	public GuanliTiTuView(Context context, GuanLiTiTuOnclick guanLiTiTuOnclick) {
		mGuanLiTiTuOnclick = guanLiTiTuOnclick;
		mContext = context;
	}

	public View getView(LayoutInflater inflater, GuideInfo info) {
		View view = inflater.inflate(R.layout.daolan_view_gl_titu, null);
		ImageView ivMyIcon = (ImageView) view.findViewById(R.id.iv_my_icon);
		TextView tv_my_xc = (TextView) view.findViewById(R.id.tv_my_xc);
		TextView tv_gl_tianshu = (TextView) view
				.findViewById(R.id.tv_gl_tianshu);
		TextView tv_gl_jingdian = (TextView) view
				.findViewById(R.id.tv_gl_jingdian);

		tv_my_xc.setText(info.getTitle());
		// The day count is the size of the route list, so a guide with 3 routes shows "3天".
		tv_gl_tianshu.setText(info.getRoutes().size() + "天");
		tv_gl_jingdian.setText(info.getUnitNum());
		return view;
	}
}

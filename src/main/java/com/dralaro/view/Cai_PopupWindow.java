/*
 * Shows a full-width drop-down panel with three pairs of choice rows and an "all" row, filled from
 * app data that is fetched by key and cached for later shows. The constructor inflates the layout,
 * binds every row to one shared click listener and builds the PopupWindow. showPopuWindow starts
 * the fetch only while nothing is cached, then anchors the window below the given view. A row
 * click closes the window and reports the chosen AppInfo through the PopupIF set with
 * setPopupListener, while the "all" row opens OtherAppInfoActivity. Every dismissal, whether by a
 * row click or an outside touch, also calls onListener.
 */
package com.dralaro.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralaro.apis.Ver2_AppDataAPI;
import com.dralaro.smart_baotuquanhuadenghui.OtherAppInfoActivity;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.util.Utils;
import com.dralaro.values.AppInfo;
import com.dralaro.values.MainAppData;

public class Cai_PopupWindow {

	private Context context;

	private LinearLayout ll_city_1;
	private LinearLayout ll_city_2;
	private TextView tv_city_1;
	private TextView tv_city_2;

	private LinearLayout ll_jingqu_1;
	private LinearLayout ll_jingqu_2;
	private TextView tv_jingqu_1;
	private TextView tv_jingqu_2;

	private LinearLayout ll_tuijian_1;
	private LinearLayout ll_tuijian_2;
	private TextView tv_tuijian_1;
	private TextView tv_tuijian_2;

	private LinearLayout ll_all;

	private PopupWindow mPopupWindow;
	/**
	 * Result of the first successful fetch. It stays null until then and nothing here clears it,
	 * so later shows reuse it without a new request.
	 */
	private MainAppData data;
	
	/**
	 * Data section that is hidden while loading and shown only after all six labels are filled.
	 */
	private LinearLayout ll_data;

	public Cai_PopupWindow(Context context) {
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(
				R.layout.daolan_popup_type_new, null);
		ll_data = (LinearLayout) view.findViewById(R.id.ll_data);
		
		ll_city_1 = (LinearLayout) view.findViewById(R.id.ll_city_1);
		ll_city_2 = (LinearLayout) view.findViewById(R.id.ll_city_2);
		tv_city_1 = (TextView) view.findViewById(R.id.tv_city_1);
		tv_city_2 = (TextView) view.findViewById(R.id.tv_city_2);
		ll_city_1.setOnClickListener(onClickListener);
		ll_city_2.setOnClickListener(onClickListener);

		ll_jingqu_1 = (LinearLayout) view.findViewById(R.id.ll_jingqu_1);
		ll_jingqu_2 = (LinearLayout) view.findViewById(R.id.ll_jingqu_2);
		tv_jingqu_1 = (TextView) view.findViewById(R.id.tv_jingqu_1);
		tv_jingqu_2 = (TextView) view.findViewById(R.id.tv_jingqu_2);
		ll_jingqu_1.setOnClickListener(onClickListener);
		ll_jingqu_2.setOnClickListener(onClickListener);

		ll_tuijian_1 = (LinearLayout) view.findViewById(R.id.ll_tuijian_1);
		ll_tuijian_2 = (LinearLayout) view.findViewById(R.id.ll_tuijian_2);
		tv_tuijian_1 = (TextView) view.findViewById(R.id.tv_tuijian_1);
		tv_tuijian_2 = (TextView) view.findViewById(R.id.tv_tuijian_2);
		ll_tuijian_1.setOnClickListener(onClickListener);
		ll_tuijian_2.setOnClickListener(onClickListener);

		ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
		ll_all.setOnClickListener(onClickListener);

		// The width matches the parent and the height wraps the inflated rows.
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// Runs on every close, whether it comes from dismissWindow in a row click or from a touch
		// outside, so the listener hears about each one.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (popupIF != null) {
					popupIF.onListener();
				}
			}
		});
	}

	/**
	 * appKey is used only while data is still null. Once data is cached, this just shows the
	 * window again with the same labels.
	 */
	public void showPopuWindow(View view, String appKey) {
		if (data == null) {
			// The section is hidden before the request, and only the success branch below makes it
			// visible. When hasData is false it therefore stays hidden and data stays null, so the
			// next show retries.
			ll_data.setVisibility(View.GONE);
			new Ver2_AppDataAPI(appKey, new Ver2_AppDataAPI.AppDataIF() {
				
				@Override
				public void hasData(boolean hasData, MainAppData data) {
					if(hasData){
						Cai_PopupWindow.this.data = data;

						// Each label is the title alone when cityName is empty, otherwise the
						// title with the city name in parentheses; for example, title "A" and
						// cityName "B" give "A(B)". Entries 0 and 1 of the city, site and promote
						// lists are read, so each list must hold at least two.
						if (Utils.isEmpty(data.getCity().get(0).getCityName())) {
							tv_city_1.setText(data.getCity().get(0).getTitle());
						} else {
							tv_city_1.setText(data.getCity().get(0).getTitle()
									+ "("
									+ data.getCity().get(0).getCityName() + ")");
						}

						if (Utils.isEmpty(data.getCity().get(1).getCityName())) {
							tv_city_2.setText(data.getCity().get(1).getTitle());
						} else {
							tv_city_2.setText(data.getCity().get(1).getTitle()
									+ "("
									+ data.getCity().get(1).getCityName() + ")");
						}

						if (Utils.isEmpty(data.getSite().get(0).getCityName())) {
							tv_jingqu_1.setText(data.getSite().get(0).getTitle());
						} else {
							tv_jingqu_1.setText(data.getSite().get(0).getTitle()
									+ "("
									+ data.getSite().get(0).getCityName() + ")");
						}

						if (Utils.isEmpty(data.getSite().get(1).getCityName())) {
							tv_jingqu_2.setText(data.getSite().get(1).getTitle());
						} else {
							tv_jingqu_2.setText(data.getSite().get(1).getTitle()
									+ "("
									+ data.getSite().get(1).getCityName() + ")");
						}

						if (Utils.isEmpty(data.getPromote().get(0).getCityName())) {
							tv_tuijian_1.setText(data.getPromote().get(0).getTitle());
						} else {
							tv_tuijian_1.setText(data.getPromote().get(0).getTitle()
									+ "("
									+ data.getPromote().get(0).getCityName() + ")");
						}

						if (Utils.isEmpty(data.getPromote().get(1).getCityName())) {
							tv_tuijian_2.setText(data.getPromote().get(1).getTitle());
						} else {
							tv_tuijian_2.setText(data.getPromote().get(1).getTitle()
									+ "("
									+ data.getPromote().get(1).getCityName() + ")");
						}

						ll_data.setVisibility(View.VISIBLE);
					}
				}
			}).execute();
		}
		// The window gets a background before it is shown, which, together with
		// setOutsideTouchable, lets a touch outside close it.
		Drawable win_bg = context.getResources().getDrawable(
				R.color.heise_b_80);
		mPopupWindow.setBackgroundDrawable(win_bg);
		mPopupWindow.setOutsideTouchable(true);
		// The window opens while the request may still be running, so the panel can appear without
		// its data section until the callback fills it.
		mPopupWindow.showAsDropDown(view);
		mPopupWindow.setFocusable(true);
	}

	public boolean isShowing() {
		return (mPopupWindow != null && mPopupWindow.isShowing());
	}

	public void dismissWindow() {
		if (mPopupWindow != null && mPopupWindow.isShowing())
			mPopupWindow.dismiss();
	}

	/**
	 * One listener serves all seven rows. It closes the window first, then picks the action by
	 * view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int vid = v.getId();

			// Closing before dispatch means the dismiss listener's onListener runs as part of
			// every row click, ahead of cityChange or jingQuChange.
			dismissWindow();

			if (vid == R.id.ll_city_1) {
				if (popupIF != null) {
					// Reads the cached data that the request in showPopuWindow stores.
					popupIF.cityChange(data.getCity().get(0));
				}

			} else if (vid == R.id.ll_city_2) {
				if (popupIF != null) {
					popupIF.cityChange(data.getCity().get(1));
				}
			} else if (vid == R.id.ll_jingqu_1) {
				if (popupIF != null) {
					popupIF.jingQuChange(data.getSite().get(0));
				}
			} else if (vid == R.id.ll_jingqu_2) {
				if (popupIF != null) {
					popupIF.jingQuChange(data.getSite().get(1));
				}
			} else if (vid == R.id.ll_tuijian_1) {
				if (popupIF != null) {
					AppInfo info = data.getPromote().get(0);
					// A promote entry is reported as a city change when its range flag is 1, and
					// as a jingqu change for any other value.
					if (info.getRangeFlag() == 1) {
						popupIF.cityChange(info);
					} else {
						popupIF.jingQuChange(info);
					}
				}
			} else if (vid == R.id.ll_tuijian_2) {
				if (popupIF != null) {
					AppInfo info = data.getPromote().get(1);
					if (info.getRangeFlag() == 1) {
						popupIF.cityChange(info);
					} else {
						popupIF.jingQuChange(info);
					}
				}
			} else if (vid == R.id.ll_all) {
				// The "all" row sends nothing to PopupIF apart from the onListener call that comes
				// with the dismissal.
				Intent intent = new Intent(context, OtherAppInfoActivity.class);
				intent.putExtra("animType", 2);
				context.startActivity(intent);
			}
		}
	};

	/**
	 * Receives choices and dismissals. While it is null, a row click only closes the window.
	 */
	private PopupIF popupIF;

	public void setPopupListener(PopupIF listener) {
		this.popupIF = listener;
	}

	/**
	 * Callbacks for a chosen city entry, a chosen jingqu entry, and any close of the window.
	 */
	public interface PopupIF {
		public void cityChange(AppInfo info);

		public void jingQuChange(AppInfo info);

		public void onListener();
	}
}

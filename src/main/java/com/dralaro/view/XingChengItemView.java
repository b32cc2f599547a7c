/*
 * Shows one stop of a route: its name, brief, a map button, up to three alternative units and,
 * except for the first stop, its distance from the previous stop. The constructor inflates and
 * looks up the widgets, takes units[index] from the route, and fills the widgets from it. Tapping
 * an alternative swaps it into this stop. changeDate writes the chosen unit's fields into the same
 * object held in the route list, moves the old unit into the alternatives, then fills the widgets
 * again.
 */
package com.dralaro.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.smart_baotuquanhuadenghui.MapDActivity;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.values.RouteInfo;
import com.dralaro.values.UnitDetailInfo;

import java.util.List;

public class XingChengItemView {

	private View view;
	private Context context;
	private RouteInfo routeInfo;
	/**
	 * Position of this stop in routeInfo.getUnits(); index - 1 is the stop its distance is
	 * measured from.
	 */
	private int index;
	private boolean isFirst;
	private ImageView iv_icon;
	private TextView tv_title;
	private ImageButton ib_loction;
	private TextView tv_detail;
	private TextView tv_select_1;
	private TextView tv_select_2;
	private TextView tv_select_3;
	private ImageButton ib_select_more;
	private LinearLayout ll_route;
	private TextView tv_route;
	/**
	 * The route list's own element rather than a copy, so changeDate's in-place update changes the
	 * route as well.
	 */
	private UnitDetailInfo info;

	public XingChengItemView(Context context, int index, RouteInfo routeInfo,
			boolean isFirst) {
		this.context = context;
		this.routeInfo = routeInfo;
		this.index = index;
		this.isFirst = isFirst;

		// createView must run before setView, because setView writes into the widget fields that
		// createView looks up.
		createView(LayoutInflater.from(context));
		info = routeInfo.getUnits().get(index);
		setView(info, isFirst);
	}

	public void createView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.daolan_item_gl_item, null);

		iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
		// These two ids come from the library's R class, while the other widgets use the app's R.
		tv_title = (TextView) view.findViewById(com.dralaro.cai_lib_tolls.R.id.tv_title);
		ib_loction = (ImageButton) view.findViewById(R.id.ib_loction);
		tv_detail = (TextView) view.findViewById(com.dralaro.cai_lib_tolls.R.id.tv_detail);
		tv_select_1 = (TextView) view.findViewById(R.id.tv_select_1);
		tv_select_2 = (TextView) view.findViewById(R.id.tv_select_2);
		tv_select_3 = (TextView) view.findViewById(R.id.tv_select_3);
		ib_select_more = (ImageButton) view.findViewById(R.id.ib_select_more);
		ll_route = (LinearLayout) view.findViewById(R.id.ll_route);
		tv_route = (TextView) view.findViewById(R.id.tv_route);
	}

	public void setView(final UnitDetailInfo info, boolean isFirst) {
		tv_title.setText(info.getUnit_name());
		tv_detail.setText(info.getBrief());
		// Must be non-null, because its size is read below.
		List<UnitDetailInfo> recommend = info.getRecommend();

		ib_loction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MapDActivity.class);
				intent.putExtra("info", info);
				// Opens the map screen with this unit and enterType 2.
				intent.putExtra("enterType", 2);
				context.startActivity(intent);
			}
		});

		// Only slots with a matching recommendation become visible. With two entries, slots 1 and
		// 2 show and slot 3 keeps its layout visibility. Entries beyond the third get no slot.
		if (recommend.size() >= 1) {
			tv_select_1.setVisibility(View.VISIBLE);
			tv_select_1.setText(recommend.get(0).getUnit_name());
			tv_select_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					changeDate(0);
				}
			});
		}
		if (recommend.size() >= 2) {
			tv_select_2.setVisibility(View.VISIBLE);
			tv_select_2.setText(recommend.get(1).getUnit_name());

			tv_select_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					changeDate(1);
				}
			});
		}
		if (recommend.size() >= 3) {
			tv_select_3.setVisibility(View.VISIBLE);
			tv_select_3.setText(recommend.get(2).getUnit_name());

			tv_select_3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					changeDate(2);
				}
			});
		}
		// The first stop has no previous stop, so its distance row is hidden.
		if (isFirst) {
			ll_route.setVisibility(View.GONE);
		}
		JuLi();
	}

	public View getView() {
		return view;
	}

	/**
	 * 计算距离
	 */
	private void JuLi() {
		if (!isFirst) {
			// Both coordinate strings must parse as numbers, or the parse throws.
			double lat_a = Double.parseDouble(info.getLatitude());
			double lng_a = Double.parseDouble(info.getLongitude());
			// Requires index >= 1. Only isFirst guards against reading index - 1 on the first
			// stop.
			double lat_b = Double.parseDouble(routeInfo.getUnits()
					.get(index - 1).getLatitude());
			double lng_b = Double.parseDouble(routeInfo.getUnits()
					.get(index - 1).getLongitude());
			// Shows the gps2String text for this stop and the previous one.
			tv_route.setText(new LatLngToM().gps2String(lat_a, lng_a, lat_b,
					lng_b));
		}
	}

	/**
	 * 更改数据源
	 */
	private void changeDate(int index) {
		// Snapshot of the current unit with no recommend list, taken because info's fields are
		// overwritten below and this copy is what moves into the alternatives.
		UnitDetailInfo current = new UnitDetailInfo(info.getScope(),
				info.getAndroid(), info.getSource_id(), info.getThumb_url(),
				info.getUnit_id(), info.getSaygood(), info.getFile_name(),
				info.getType_code(), info.getAuthor(), info.getCreated(),
				info.getAddress(), info.getComment_num(), info.getUnit_type(),
				info.getLongitude(), info.getLatitude(), info.getRating(),
				info.getUnit_name(), info.getBrief(), null);
		List<UnitDetailInfo> rd = info.getRecommend();
		// Copy of the chosen alternative, also with no recommend list of its own.
		UnitDetailInfo selected = new UnitDetailInfo(rd.get(index).getScope(),
				rd.get(index).getAndroid(), rd.get(index).getSource_id(),
				rd.get(index).getThumb_url(), rd.get(index).getUnit_id(),
				rd.get(index).getSaygood(), rd.get(index).getFile_name(),
				rd.get(index).getType_code(), rd.get(index).getAuthor(),
				rd.get(index).getCreated(), rd.get(index).getAddress(),
				rd.get(index).getComment_num(), rd.get(index).getUnit_type(),
				rd.get(index).getLongitude(), rd.get(index).getLatitude(),
				rd.get(index).getRating(), rd.get(index).getUnit_name(),
				rd.get(index).getBrief(), null);
		// The old unit takes the chosen unit's slot. If A has alternatives [B, C, D] and index 1
		// is picked, the list becomes [B, A, D] and info takes C's fields, so order and length are
		// kept.
		rd.remove(index);
		rd.add(index, current);
		// rd is the list object info already held. It passes through selected and is written back
		// into info as its recommend list.
		selected.setRecommend(rd);
		info.setUnitDetailInfo(selected.getScope(), selected.getAndroid(), selected.getSource_id(),
				selected.getThumb_url(), selected.getUnit_id(), selected.getSaygood(),
				selected.getFile_name(), selected.getType_code(), selected.getAuthor(),
				selected.getCreated(), selected.getAddress(), selected.getComment_num(),
				selected.getUnit_type(), selected.getLongitude(), selected.getLatitude(),
				selected.getRating(), selected.getUnit_name(), selected.getBrief(),
				selected.getRecommend());
		// setView reads info's new name, brief and alternatives, sets new listeners on the slots,
		// and recomputes the distance from the new coordinates through JuLi.
		setView(info, isFirst);
		JuLi();
	}
}

/*
 * Opens driving directions to a destination in an installed map app. selectDialog shows a two-item
 * picker and passes the user's 1-based choice to a MapIf callback. startGaoDeMap and startBaiduMap
 * each build that app's own URI scheme. Both then call start, which ties the VIEW intent to the
 * app's package. If no activity can take the intent, start shows a toast instead of launching.
 */
package com.dralaro.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 用手机上的地图应用导航：1 高德地图 (GCJ-02 坐标)，2 百度地图 (BD-09 坐标)
 */
public class OtherMap {

	private static final String GAODE_PACKAGE = "com.autonavi.minimap";
	private static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";

	private Context context;

	public OtherMap(Context context) {
		this.context = context;
	}

	public void selectDialog(final MapIf mapIf) {
		new AlertDialog.Builder(context).setTitle("选择地图")
				.setItems(new String[] { "高德地图", "百度地图" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is 0 for the first item, so the callback receives 1 for 高德地图 and 2
						// for 百度地图, matching the numbering in the class comment.
						mapIf.selectMap(which + 1);
					}
				}).setNegativeButton("取消", null).show();
	}

	public void startBaiduMap(double lat, double lng, String name) {
		// Uri.encode keeps a name containing | or & from splitting the query, and
		// coord_type=bd09ll declares lat and lng as BD-09.
		String uri = "baidumap://map/direction?destination=name:" + Uri.encode(name) + "|latlng:"
				+ lat + "," + lng + "&coord_type=bd09ll&mode=driving&src="
				+ context.getPackageName();
		start(BAIDU_PACKAGE, uri, "百度地图");
	}

	public void startGaoDeMap(double lat, double lng, String name) {
		// No coordinate type is sent here, so lat and lng must already be GCJ-02 as the class
		// comment states.
		String uri = "androidamap://route?sourceApplication=" + context.getPackageName()
				+ "&dlat=" + lat + "&dlon=" + lng + "&dname=" + Uri.encode(name)
				+ "&dev=0&t=0";
		start(GAODE_PACKAGE, uri, "高德地图");
	}

	private void start(String pkg, String uri, String mapName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.setPackage(pkg);
		// Because setPackage pins the intent to one app, resolveActivity returns null when that
		// app is missing; checking first avoids an ActivityNotFoundException from startActivity.
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			Utils.showToast(context, "您的手机尚未安装" + mapName);
			return;
		}
		context.startActivity(intent);
	}

	public interface MapIf {
		void selectMap(int tag);
	}
}

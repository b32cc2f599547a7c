/*
 * Shows units on a Baidu map, with a swipeable card gallery at the bottom that stays in step with
 * the markers. A first list request around the stored user location fills Infos through if1, which
 * draws type-1 markers and fits the camera to them. After that, each finished pan or zoom at zoom
 * 15 or more that moved far enough or changed zoom fetches nearby units through if2, and their
 * type-2 markers replace the previous set. Tapping a marker or swiping the gallery highlights the
 * matching marker through a shared key of marker type plus list position. The action field tells
 * the status listener whether the next camera move came from the user or from that highlighting.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.dralaro.apis.ListTask;
import com.dralaro.cai_lib.tolls.CCM_SharePreference;
import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.cai_lib.views.MaxGallery;
import com.dralaro.services.LoctionUpdate2Receiver;
import com.dralaro.style.StyleAnimActivity;
import com.dralaro.tolls.BaiDuLatLng;
import com.dralaro.util.OtherMap;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.MenuInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.Values;
import com.dralaro.view.MainBmView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MapMActivity extends StyleAnimActivity {

	MapView mMapView = null;
	BaiduMap mBaiduMap;

	private Context mContext;

	/**
	 * Menu id of the chosen category, sent with every ListTask; starts at 0 and is changed only by
	 * the menu buttons.
	 */
	private int id = 0;
	private List<UnitDetailInfo> Infos;
	private MaxGallery gy_data;
	private LatLngBounds.Builder builder;
	/**
	 * Type-1 markers keyed by "1" followed by the list position, so Infos.get(3) has key "13";
	 * rebuilt by each putOverlay.
	 */
	private HashMap<String, Marker> markers;
	private MapAdapter mAdapter;
	private LinearLayout ll_bottom;
	private View mDetail;// 收缩底部
	private String title;
	private TextView tv_map_title;
	private View menuView;
	private ImageView iv_menu1;
	private ImageView iv_menu2;
	private ImageView iv_menu3;
	private ImageView iv_menu4;
	private ImageView iv_menu5;

	/**
	 * Results of viewport reloads, shown by otherAdapter; otherMarkers holds their markers keyed
	 * by "2" plus the position.
	 */
	private List<UnitDetailInfo> otherInfos;
	private HashMap<String, Marker> otherMarkers;
	/**
	 * Map centre at the last viewport reload; the next reload needs the centre to move more than
	 * moveJuli away from here.
	 */
	private LatLng statusLatLng;
	private MapAdapter otherAdapter;

	/**
	 * One of the action_ constants; set by the gallery and marker listeners, then read and reset
	 * in onMapStatusChangeFinish.
	 */
	private int action = 1;
	/**
	 * Currently highlighted marker or null; redioB restores its normal icon on the next selection,
	 * and DingWei fits it together with the user.
	 */
	private Marker nowMarker;
	/**
	 * Marker type, 1 or 2, of the last tapped marker; chooses which marker map a gallery selection
	 * is looked up in.
	 */
	private int type;

	private boolean isTag;
	/**
	 * Zoom of the last finished camera move; redioB, ZoomChange and DingWei also write their
	 * target zoom here before animating.
	 */
	private float zoomLevel;
	private ImageView iv_tishi;

	private LoctionUpdate2Receiver loctionUpdateReceiver;
	/**
	 * Latest user position written by hasGPS; stays null until the first one arrives.
	 */
	private LatLng mLatLng;

	public static final String TITLE = "title";
	public static final String MENU = "menu";
	private List<MenuInfo> menuInfos;
	private String appid;

	@Override
	public int layoutResID() {

		return R.layout.daolan_activity_map_m;
	}

	/**
	 * Normal marker icons indexed by a marker's bg_index; bdLists_b holds the highlighted icon for
	 * the same index.
	 */
	private List<BitmapDescriptor> bdLists;
	private List<BitmapDescriptor> bdLists_b;

	/**
	 * Order matters: putOverlay stores bg_index 0–5 for unit types "1"–"6" and otherPutOverlay
	 * stores 6, so both lists must keep seven entries in matching order.
	 */
	private void setBD_a() {

		bdLists = new ArrayList<BitmapDescriptor>();

		bdLists.add(BitmapDescriptorFactory
				.fromResource(R.drawable.biao_aa_01));
		bdLists.add(BitmapDescriptorFactory
				.fromResource(R.drawable.biao_aa_02));
		bdLists.add(BitmapDescriptorFactory
				.fromResource(R.drawable.biao_aa_03));
		bdLists.add(BitmapDescriptorFactory
				.fromResource(R.drawable.biao_aa_04));
		bdLists.add(BitmapDescriptorFactory
				.fromResource(R.drawable.biao_aa_05));
		bdLists.add(BitmapDescriptorFactory
				.fromResource(R.drawable.biao_aa_06));
		bdLists.add(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_mark_pt));
	}

	private void setBD_b() {
		bdLists_b = new ArrayList<BitmapDescriptor>();

		bdLists_b
				.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_b_01));
		bdLists_b
				.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_b_02));
		bdLists_b
				.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_b_03));
		bdLists_b
				.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_b_04));
		bdLists_b
				.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_b_05));
		bdLists_b
				.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_b_06));
		bdLists_b.add(BitmapDescriptorFactory
				.fromResource(R.drawable.sendtocar_balloon));
	}

	/**
	 * Wires the buttons and inflates the detail panel without a parent; menuGone attaches that
	 * panel later.
	 */
	@Override
	public void findView() {

		LayoutInflater inflater = LayoutInflater.from(this);

		ImageButton ib_map_back = (ImageButton) findViewById(R.id.ib_map_back);
		ib_map_back.setOnClickListener(this);

		tv_map_title = (TextView) findViewById(R.id.tv_map_title);

		TextView fangda = (TextView) findViewById(R.id.fangda);
		TextView suoxiao = (TextView) findViewById(R.id.suoxiao);
		TextView dingwei = (TextView) findViewById(R.id.dingwei);
		fangda.setOnClickListener(this);
		suoxiao.setOnClickListener(this);
		dingwei.setOnClickListener(this);

		ll_bottom = (LinearLayout) findViewById(R.id.ll_bm);

		iv_menu1 = (ImageView) findViewById(R.id.iv_menu1);
		iv_menu2 = (ImageView) findViewById(R.id.iv_menu2);
		iv_menu3 = (ImageView) findViewById(R.id.iv_menu3);
		iv_menu4 = (ImageView) findViewById(R.id.iv_menu4);
		iv_menu5 = (ImageView) findViewById(R.id.iv_menu5);
		iv_menu1.setOnClickListener(this);
		iv_menu2.setOnClickListener(this);
		iv_menu3.setOnClickListener(this);
		iv_menu4.setOnClickListener(this);
		iv_menu5.setOnClickListener(this);

		mDetail = inflater.inflate(R.layout.daolan_layout_main_detail, null);
		gy_data = (MaxGallery) mDetail.findViewById(R.id.gy_main_detail);

		iv_tishi = (ImageView) findViewById(R.id.iv_tishi);
		CCM_SharePreference sp = new CCM_SharePreference(this,
				"sp_name");
		// The flag is saved as soon as the hint is shown, so the hint appears only on the first
		// opening, even if it is never tapped.
		boolean hasMap = sp.readBoolean("sp_no_frist_map", false);
		if (hasMap) {
			iv_tishi.setVisibility(View.GONE);
		} else {
			iv_tishi.setVisibility(View.VISIBLE);
			iv_tishi.setOnClickListener(this);
			sp.saveBoolean("sp_no_frist_map", true);
		}

	}

	/**
	 * Order matters here: menuBar runs before the menu view is added, the icon lists are built
	 * before any list result can draw markers, and the first request is sent last, after every
	 * listener is set.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void init() {

		mContext = this;

		title = getIntent().getStringExtra(TITLE);
		tv_map_title.setText(title);

		isTag = getIntent().getBooleanExtra("isTag", false);
		otherInfos = new ArrayList<UnitDetailInfo>();

		menuInfos = (List<MenuInfo>) getIntent().getSerializableExtra(MENU);

		appid = getIntent().getStringExtra("id");
		// The bottom menu view is built with type "4" and appid; its right action opens
		// PicShiJingActivity with the same values, and its left action opens XingChengActivity.
		menuView = new MainBmView(this, null, 0, "4", appid,
				new MainBmView.MainBmIF() {

					@Override
					public void rightOnclick() {
						// 拍摄
						Intent mainIntent = new Intent(mContext,
								PicShiJingActivity.class);
						mainIntent.putExtra("id", appid);
						mainIntent.putExtra("type", "4");
						startActivity(mainIntent);
						overridePendingTransition(R.anim.activity_enter_xia,
								R.anim.activity_yuandian);
					}

					@Override
					public void leftOnclick() {

						Intent intent = new Intent(mContext,
								XingChengActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_enter_xia,
								R.anim.activity_yuandian);
					}
				}).getView();

		menuBar(menuInfos);
		ll_bottom.addView(menuView);

		register();

		setBD_a();
		setBD_b();

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);

		mBaiduMap = mMapView.getMap();

		// The initial view and the first reload reference point come from these coordinates only
		// when the latitude is nonzero; without them the first finished move at zoom 15 or more
		// reloads.
		if (Values.DS_LAT != 0) {
			statusLatLng = new LatLng(Values.DS_LAT, Values.DS_LNG);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(
					Values.DS_LAT, Values.DS_LNG), 10.0f);
			mBaiduMap.setMapStatus(u);
		}

		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						MyLocationConfiguration.LocationMode.NORMAL, false, BitmapDescriptorFactory
								.fromResource(R.drawable.me01_map)));

		// Both adapters start on their own lists; if1 and if2 later point them at each new result
		// list through setInfo.
		Infos = new ArrayList<UnitDetailInfo>();
		mAdapter = new MapAdapter(mContext, Infos);
		otherAdapter = new MapAdapter(mContext, otherInfos);
		gy_data.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long rowId) {
				// action_detail makes the next finished camera move, which is the animation
				// started by redioB, reset action instead of triggering a reload.
				action = action_detail;
				// The key matches putOverlay's scheme; for example, type 2 at position 5 gives
				// "25".
				String key = type + "" + position;

				if (type == 1) {
					Marker marker = markers.get(key);
					redioB(marker, nowMarker);
				} else {
					Marker marker = otherMarkers.get(key);
					redioB(marker, nowMarker);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {

				Mlog.d("该点以显示");

				// As with gallery selection, this keeps the centring animation from reloading;
				// returning true consumes the tap.
				action = action_onclick;

				onMarker(marker);
				return true;
			}
		});

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi poi) {

				return false;
			}

			@Override
			public void onMapClick(LatLng point) {

				// While the gallery is shown, tapping empty map brings the menu back and clears
				// the highlight; while the menu is shown, the tap does nothing.
				if (!menuTag) {
					menuVib();
					redioB(null, nowMarker);
				}
			}
		});

		mBaiduMap
				.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

					@Override
					public void onMapStatusChangeStart(MapStatus mapStatus) {

					}

					@Override
					public void onMapStatusChange(MapStatus mapStatus) {

					}

					@Override
					public void onMapStatusChangeFinish(MapStatus mapStatus) {

						// Only user-driven moves can reload; a move that follows a marker tap or
						// gallery swipe just sets action back to action_tuodong.
						switch (action) {
						case action_room:
						case action_tuodong:

							boolean juli = false;
							// Reloads happen only at zoom 15 or more, and then only when the
							// centre moved past the threshold or the zoom differs from the last
							// finished move.
							boolean jijin = mapStatus.zoom >= 15;

							// 尚无上次查询位置时视为已移动
							double distance = statusLatLng == null ? Double.MAX_VALUE : new LatLngToM().gps2m(
									statusLatLng.latitude,
									statusLatLng.longitude, mapStatus.target.latitude,
									mapStatus.target.longitude);
							// The zoom is truncated for the lookup: zoom 16.7 uses the zoom-16
							// threshold of 700, so a centre move of 800 from statusLatLng reloads.
							int moveJuli = moveJuli((int) mapStatus.zoom);
							juli = distance > moveJuli;

							// Because ZoomChange and redioB store their target zoom before
							// animating, a move they start compares equal here unless it ends at
							// another zoom.
							boolean shifou = mapStatus.zoom != zoomLevel;

							if (jijin && (juli || shifou)) {
								LatLng northeast = mapStatus.bound.northeast;
								LatLng southwest = mapStatus.bound.southwest;
								// Measures from the northeast corner straight down to the
								// southwest latitude, which is the visible height. Half of it, but
								// no less than 500, goes to ListTask: a height of 3000 gives 1500,
								// and 800 gives 400, which is raised to 500.
								int bangJing = (int) (new LatLngToM().gps2m(
										northeast.latitude, northeast.longitude,
										southwest.latitude, northeast.longitude));

								if ((bangJing / 2) < 500) {
									bangJing = 500;
								} else {
									bangJing = bangJing / 2;
								}
								new ListTask(isTag, id, "distance", 100, 1,
										bangJing, mapStatus.target.latitude,
										mapStatus.target.longitude, null, if2)
										.execute();

								// Updated only when a reload fires, so small moves add up from the
								// last reload point until they pass the threshold.
								statusLatLng = mapStatus.target;
							}

							break;
						case action_detail:
							action = action_tuodong;
							break;
						case action_onclick:
							action = action_tuodong;
							break;
						}

						// Stored after every finished move, whichever branch ran, so shifou always
						// compares against the previous move.
						zoomLevel = mapStatus.zoom;

					}
				});

		// The first request centres on the stored user location and passes if1, so its result
		// becomes the type-1 set.
		new ListTask(isTag, id, "distance", 30, 1, 0,
				LocationInfo.getInstance().getLat(), LocationInfo
						.getInstance().getLng(), null, if1).execute();
	}

	/**
	 * Threshold per whole zoom level, larger when zoomed out: 1000 at 15 down to 150 at 19, and
	 * 100 for any other level.
	 */
	private int moveJuli(int zoom) {
		int juli = 100;
		switch (zoom) {
		case 15:
			juli = 1000;
			break;
		case 16:
			juli = 700;
			break;
		case 17:
			juli = 300;
			break;
		case 18:
			juli = 200;
			break;
		case 19:
			juli = 150;
			break;
		}
		return juli;
	}

	/**
	 * action_tuodong is the default and means the move came from the user; the other values mark
	 * moves this class started itself.
	 */
	private final int action_tuodong = 1;
	private final int action_room = 2;
	private final int action_detail = 3;
	private final int action_onclick = 4;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ib_map_back:
			finish();
			break;
		case R.id.fangda:
			ZoomChange(true);
			break;
		case R.id.suoxiao:
			ZoomChange(false);
			break;
		case R.id.dingwei:
			DingWei();
			break;
		// Each menu button takes the id of the menuInfos entry at its own position, shows the
		// gallery, and clears Infos and every overlay before refetching around the user; the
		// button is shown only when menuBar made that entry visible.
		case R.id.iv_menu1:
			id = menuInfos.get(0).getId();
			menuGone();
			Infos.clear();
			mBaiduMap.clear();
			new ListTask(isTag, id, "distance", 30, 1, 0, LocationInfo
					.getInstance().getLat(), LocationInfo.getInstance()
					.getLng(), null, if1).execute();
			break;
		case R.id.iv_menu2:
			id = menuInfos.get(1).getId();
			menuGone();
			Infos.clear();
			mBaiduMap.clear();
			new ListTask(isTag, id, "distance", 30, 1, 0, LocationInfo
					.getInstance().getLat(), LocationInfo.getInstance()
					.getLng(), null, if1).execute();
			break;
		case R.id.iv_menu3:
			id = menuInfos.get(2).getId();
			menuGone();
			Infos.clear();
			mBaiduMap.clear();
			new ListTask(isTag, id, "distance", 30, 1, 0, LocationInfo
					.getInstance().getLat(), LocationInfo.getInstance()
					.getLng(), null, if1).execute();
			break;
		case R.id.iv_menu4:
			id = menuInfos.get(3).getId();
			menuGone();
			Infos.clear();
			mBaiduMap.clear();
			new ListTask(isTag, id, "distance", 30, 1, 0, LocationInfo
					.getInstance().getLat(), LocationInfo.getInstance()
					.getLng(), null, if1).execute();
			break;
		case R.id.iv_menu5:
			id = menuInfos.get(4).getId();
			menuGone();
			Infos.clear();
			mBaiduMap.clear();
			new ListTask(isTag, id, "distance", 30, 1, 0, LocationInfo
					.getInstance().getLat(), LocationInfo.getInstance()
					.getLng(), null, if1).execute();
			break;
		case R.id.iv_tishi:
			iv_tishi.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * True while the bottom bar shows the menu view, false while it shows the detail gallery; only
	 * menuVib and menuGone change it.
	 */
	private boolean menuTag = true;

	private void menuVib() {
		ll_bottom.removeAllViews();
		ll_bottom.addView(menuView);
		menuTag = true;

	}

	private void menuGone() {
		ll_bottom.removeAllViews();
		ll_bottom.addView(mDetail);
		menuTag = false;

	}

	/**
	 * 设置按钮
	 * 
	 * @param menuInfos
	 */
	private void menuBar(List<MenuInfo> menuInfos) {
		switch (menuInfos.size()) {
		case 1:
			iv_menu1.setVisibility(View.VISIBLE);

			iv_menu1.setImageResource(iconR(menuInfos.get(0).getId()));
			break;
		case 2:
			iv_menu1.setVisibility(View.VISIBLE);
			iv_menu2.setVisibility(View.VISIBLE);

			iv_menu1.setImageResource(iconR(menuInfos.get(0).getId()));
			iv_menu2.setImageResource(iconR(menuInfos.get(1).getId()));
			break;
		case 3:
			iv_menu1.setVisibility(View.VISIBLE);
			iv_menu2.setVisibility(View.VISIBLE);
			iv_menu3.setVisibility(View.VISIBLE);

			iv_menu1.setImageResource(iconR(menuInfos.get(0).getId()));
			iv_menu2.setImageResource(iconR(menuInfos.get(1).getId()));
			iv_menu3.setImageResource(iconR(menuInfos.get(2).getId()));
			break;
		case 4:
			iv_menu1.setVisibility(View.VISIBLE);
			iv_menu2.setVisibility(View.VISIBLE);
			iv_menu3.setVisibility(View.VISIBLE);
			iv_menu4.setVisibility(View.VISIBLE);

			iv_menu1.setImageResource(iconR(menuInfos.get(0).getId()));
			iv_menu2.setImageResource(iconR(menuInfos.get(1).getId()));
			iv_menu3.setImageResource(iconR(menuInfos.get(2).getId()));
			iv_menu4.setImageResource(iconR(menuInfos.get(3).getId()));

			break;
		case 5:
			iv_menu1.setVisibility(View.VISIBLE);
			iv_menu2.setVisibility(View.VISIBLE);
			iv_menu3.setVisibility(View.VISIBLE);
			iv_menu4.setVisibility(View.VISIBLE);
			iv_menu5.setVisibility(View.VISIBLE);

			iv_menu1.setImageResource(iconR(menuInfos.get(0).getId()));
			iv_menu2.setImageResource(iconR(menuInfos.get(1).getId()));
			iv_menu3.setImageResource(iconR(menuInfos.get(2).getId()));
			iv_menu4.setImageResource(iconR(menuInfos.get(3).getId()));
			iv_menu5.setImageResource(iconR(menuInfos.get(4).getId()));

			break;
		case 6:
			iv_menu1.setVisibility(View.VISIBLE);
			iv_menu2.setVisibility(View.VISIBLE);
			iv_menu3.setVisibility(View.VISIBLE);
			iv_menu4.setVisibility(View.VISIBLE);
			iv_menu5.setVisibility(View.VISIBLE);

			iv_menu1.setImageResource(iconR(menuInfos.get(0).getId()));
			iv_menu2.setImageResource(iconR(menuInfos.get(1).getId()));
			iv_menu3.setImageResource(iconR(menuInfos.get(2).getId()));
			iv_menu4.setImageResource(iconR(menuInfos.get(3).getId()));
			iv_menu5.setImageResource(iconR(menuInfos.get(4).getId()));

			break;
		}
	}

	/**
	 * 按钮图标R值
	 * 
	 * @return
	 */
	private int iconR(int id) {

		int icon = R.drawable.menu_map01;
		switch (id) {
		case 1:
			icon = R.drawable.menu_map01;
			break;
		case 2:
			icon = R.drawable.menu_map03;
			break;
		case 3:
			icon = R.drawable.menu_map02;
			break;
		case 4:
			icon = R.drawable.menu_map05;
			break;
		case 5:
			icon = R.drawable.menu_map04;
			break;
		case 33:
			icon = R.drawable.menu_map06;
			break;

		}

		return icon;
	}

	/**
	 * 动态注册监听GPS
	 */
	private void register() {

		loctionUpdateReceiver = new LoctionUpdate2Receiver(this);
		IntentFilter locUpdateFilter = new IntentFilter(
				Values.IF_LOC_UPDATE_MAP);
		registerReceiver(loctionUpdateReceiver, locUpdateFilter);
	}

	private void unRegister() {
		if (loctionUpdateReceiver != null)
			unregisterReceiver(loctionUpdateReceiver);
	}

	@Override
	public void hasGPS() {

		MyLocationData locData = new MyLocationData.Builder()
				.direction(100)
				.latitude(LocationInfo.getInstance().getLat())
				.longitude(LocationInfo.getInstance().getLng()).build();
		mBaiduMap.setMyLocationData(locData);
		mLatLng = new LatLng(locData.latitude, locData.longitude);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// This undoes the registration made in init, and releases the map.
		unRegister();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
	}

	/**
	 * The marker's bundle gives its type and its list position. setSelection moves the gallery to
	 * that card, and the gallery's selection listener then highlights the marker and centres on
	 * it.
	 */
	private void onMarker(Marker marker) {
		type = marker.getExtraInfo().getInt("type");
		int id = marker.getExtraInfo().getInt("id");

		if (menuTag) {
			menuGone();
		}

		if (type == 1) {
			gy_data.setAdapter(mAdapter);
			gy_data.setSelection(id);
		} else {
			List<UnitDetailInfo> m = new ArrayList<UnitDetailInfo>();
			m.add(otherInfos.get(id));

			gy_data.setAdapter(otherAdapter);
			gy_data.setSelection(id);
		}

	}

	/**
	 * Restores the old marker's normal icon, then highlights the new one with the icon at the same
	 * bg_index and centres on it at the current zoom, raised to at least 16 (14.2 becomes 16, 17.5
	 * stays). A null new marker only clears the selection.
	 */
	private void redioB(Marker newMarker, Marker oldMarker) {

		if (oldMarker != null) {
			Bundle oldBundle = oldMarker.getExtraInfo();
			oldMarker.setIcon(bdLists.get(oldBundle.getInt("bg_index")));
		}

		if (newMarker != null) {
			Bundle newBundle = newMarker.getExtraInfo();
			newMarker.setIcon(bdLists_b.get(newBundle.getInt("bg_index")));
			nowMarker = newMarker;

			zoomLevel = mBaiduMap.getMapStatus().zoom;
			zoomLevel = zoomLevel < 16 ? 16 : zoomLevel;
			
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
					newMarker.getPosition(), zoomLevel);
			mBaiduMap.animateMapStatus(u);
		} else {
			nowMarker = null;
		}

	}

	private boolean hasXiuXian = false;

	/**
	 * Replaces Infos and repoints the adapter at the new list; hasXiuXian is set before putOverlay
	 * so that the drawing runs.
	 */
	private ListTask.listIF if1 = new ListTask.listIF() {

		@Override
		public void onPostExecute(List<UnitDetailInfo> result, int count) {

			Infos = result;

			mAdapter.setInfo(Infos);
			mAdapter.notifyDataSetChanged();

			hasXiuXian = true;

			putOverlay();

		}
	};

	/**
	 * Replaces otherInfos and redraws only the type-2 markers, leaving the type-1 set in place.
	 */
	private ListTask.listIF if2 = new ListTask.listIF() {

		@Override
		public void onPostExecute(List<UnitDetailInfo> result, int count) {

			otherInfos = result;

			otherAdapter.setInfo(otherInfos);
			otherAdapter.notifyDataSetChanged();

			otherPutOverlay();

		}
	};

	/**
	 * Does not remove earlier markers itself; the menu buttons clear the map before each new
	 * request. Each marker's bundle holds its list position, type 1 and icon index, which onMarker
	 * and redioB read back.
	 */
	private void putOverlay() {

		if (!hasXiuXian) {
			return;
		}
		markers = new HashMap<String, Marker>();

		builder = new LatLngBounds.Builder();
		for (int i = 0; i < Infos.size(); i++) {

			UnitDetailInfo xxi = Infos.get(i);

			// A coordinate that fails to parse or a missing unit type throws here; that entry is
			// skipped, and the later keys keep their real positions so they still match the
			// gallery. An entry with valid coordinates but no type is still included in the
			// bounds.
			try {

				double mlat = Double.parseDouble(xxi.getLatitude());
				double mlng = Double.parseDouble(xxi.getLongitude());

				LatLng llA = new LatLng(mlat, mlng);
				builder.include(llA);

				String type = xxi.getUnit_type();
				Bundle bundle = new Bundle();

				BitmapDescriptor bitmapDescriptor;
				bundle.putInt("id", i);
				bundle.putInt("type", 1);

				// Unit types "1"–"6" use icons 0–5; any other type shares index 5.
				if (type.equals("1")) {
					bitmapDescriptor = bdLists.get(0);
					bundle.putInt("bg_index", 0);
				} else if (type.equals("2")) {
					bitmapDescriptor = bdLists.get(1);
					bundle.putInt("bg_index", 1);
				} else if (type.equals("3")) {
					bitmapDescriptor = bdLists.get(2);
					bundle.putInt("bg_index", 2);
				} else if (type.equals("4")) {
					bitmapDescriptor = bdLists.get(3);
					bundle.putInt("bg_index", 3);
				} else if (type.equals("5")) {
					bitmapDescriptor = bdLists.get(4);
					bundle.putInt("bg_index", 4);
				} else if (type.equals("6")) {
					bitmapDescriptor = bdLists.get(5);
					bundle.putInt("bg_index", 5);
				} else {
					bitmapDescriptor = bdLists.get(5);
					bundle.putInt("bg_index", 5);
				}

				OverlayOptions ooA = new MarkerOptions()
						.position(llA)
						.icon(bitmapDescriptor)
						.draggable(true)
						// 自定义覆盖值 在点击的时获取
						.extraInfo(bundle);
				Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
				String key = "1" + i;
				markers.put(key, marker);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Fits the camera to every point that was included.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder
				.build());
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * Removes each previous type-2 marker from the map before clearing the map of keys, so reloads
	 * replace the set instead of stacking it; every entry uses bg_index 6.
	 */
	private void otherPutOverlay() {

		if (otherMarkers == null) {
			otherMarkers = new HashMap<String, Marker>();
		} else {
			Iterator<String> iterator = otherMarkers.keySet().iterator();

			while (iterator.hasNext()) {
				Marker marker = otherMarkers.get(iterator.next());
				marker.remove();
			}
			otherMarkers.clear();
		}
		for (int i = 0; i < otherInfos.size(); i++) {
			UnitDetailInfo xxi = otherInfos.get(i);

			try {

				double mlat = Double.parseDouble(xxi.getLatitude());
				double mlng = Double.parseDouble(xxi.getLongitude());

				LatLng llA = new LatLng(mlat, mlng);

				Bundle bundle = new Bundle();

				bundle.putInt("id", i);
				bundle.putInt("type", 2);
				bundle.putInt("bg_index", 6);

				OverlayOptions ooA = new MarkerOptions()
						.position(llA)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_mark_pt))
						.draggable(true)
						// 自定义覆盖值 在点击的时获取
						.extraInfo(bundle);
				Marker marker = (Marker) mBaiduMap.addOverlay(ooA);

				String key = "2" + i;
				otherMarkers.put(key, marker);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Adapter for the bottom gallery. getView inflates a new row on each call, and getItem and
	 * getItemId return null and 0, so callers work from the position alone.
	 */
	public class MapAdapter extends BaseAdapter {

		private List<UnitDetailInfo> mInfos;
		private LayoutInflater inflater;

		public void setInfo(List<UnitDetailInfo> mInfos) {
			this.mInfos = mInfos;
		}

		public MapAdapter(Context context, List<UnitDetailInfo> mInfos) {
			inflater = LayoutInflater.from(context);
			this.mInfos = mInfos;
			otherMap = new OtherMap(context);
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private OtherMap otherMap;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			convertView = inflater.inflate(R.layout.daolan_item_map, null);

			TextView tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			TextView tv_dianzan = (TextView) convertView
					.findViewById(R.id.tv_dianzan);
			LinearLayout ll_detail = (LinearLayout) convertView
					.findViewById(R.id.ll_detail);

			LinearLayout ll_daohang = (LinearLayout) convertView
					.findViewById(R.id.ll_daohang);

			tv_name.setText(mInfos.get(position).getUnit_name());
			tv_dianzan.setText(mInfos.get(position).getSaygood());

			// The detail area and the name act the same: unit type "1" opens LianShuJQActivity and
			// any other type opens UnitDetailActivity, both with the unit id and name.
			ll_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mInfos.get(position).getUnit_type().equals("1")) {

						Intent intent = new Intent(mContext,
								LianShuJQActivity.class);
						intent.putExtra("id", mInfos
								.get(position).getUnit_id());
						intent.putExtra("title", mInfos
								.get(position).getUnit_name());
						startActivity(intent);
						overridePendingTransition(R.anim.activity_enter_right,
								R.anim.activity_yuandian);
					} else {

						Intent intent = new Intent(mContext,
								UnitDetailActivity.class);
						intent.putExtra("id", mInfos
								.get(position).getUnit_id());
						intent.putExtra("title", mInfos
								.get(position).getUnit_name());
						startActivity(intent);
						overridePendingTransition(R.anim.activity_enter_right,
								R.anim.activity_yuandian);
					}
				}
			});
			tv_name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mInfos.get(position).getUnit_type().equals("1")) {

						Intent intent = new Intent(mContext,
								LianShuJQActivity.class);
						intent.putExtra("id", mInfos
								.get(position).getUnit_id());
						intent.putExtra("title", mInfos
								.get(position).getUnit_name());
						startActivity(intent);
						overridePendingTransition(R.anim.activity_enter_right,
								R.anim.activity_yuandian);
					} else {

						Intent intent = new Intent(mContext,
								UnitDetailActivity.class);
						intent.putExtra("id", mInfos
								.get(position).getUnit_id());
						intent.putExtra("title", mInfos
								.get(position).getUnit_name());
						startActivity(intent);
						overridePendingTransition(R.anim.activity_enter_right,
								R.anim.activity_yuandian);
					}
				}
			});
			ll_daohang.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Map choices other than 1 and 2 do nothing; choice 1 passes the coordinates
					// through bToG before launching.
					otherMap.selectDialog(new OtherMap.MapIf() {
						@Override
						public void selectMap(int mapTag) {

							String unitName = mInfos.get(position)
									.getUnit_name();

							// 2: Baidu map
							if (mapTag == 2) {
								double mlat = Double.parseDouble(mInfos.get(position)
										.getLatitude());
								double mlng = Double.parseDouble(mInfos.get(position)
										.getLongitude());
								otherMap.startBaiduMap(mlat, mlng, unitName);
							}
							// 1: AMap (Gaode), needs converted coordinates
							if (mapTag == 1) {

								String[] latlans = new BaiDuLatLng()
										.bToG(mInfos.get(position).getLatitude(), mInfos
												.get(position).getLongitude());
								double mlat = Double.parseDouble(latlans[0]);
								double mlng = Double.parseDouble(latlans[1]);

								otherMap.startGaoDeMap(mlat, mlng, unitName);
							}
						}
					});

				}

			});

			return convertView;
		}
	}

	/**
	 * Steps the zoom by one level within the SDK's minimum and maximum and keeps the fraction, so
	 * 15.4 becomes 16.4; the target is stored in zoomLevel before animating.
	 */
	private void ZoomChange(boolean isAdd) {

		zoomLevel = mBaiduMap.getMapStatus().zoom;

		Mlog.d("zoom:" + zoomLevel);

		if (isAdd) {
			if (zoomLevel < mBaiduMap.getMaxZoomLevel()) {
				zoomLevel++;
			}
		} else {
			if (zoomLevel > mBaiduMap.getMinZoomLevel()) {
				zoomLevel--;
			}
		}

		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
		mBaiduMap.animateMapStatus(u);
	}

	private void DingWei() {

		// With no marker selected, the map centres on the user at zoom 16 or more. With a marker
		// selected, it fits both the user and that marker. Before the first position it does nothing.
		if (mLatLng == null) {
			return;
		}
		if (nowMarker == null) {

			// Uses the same zoom floor of 16 as redioB, so the user's dot is shown close up.
			zoomLevel = mBaiduMap.getMapStatus().zoom;
			zoomLevel = zoomLevel < 16 ? 16 : zoomLevel;
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(mLatLng,
					zoomLevel);

			mBaiduMap.animateMapStatus(u);
		} else {

			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(nowMarker.getPosition());
			builder.include(mLatLng);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder
					.build());
			mBaiduMap.animateMapStatus(u);
		}

	}

}

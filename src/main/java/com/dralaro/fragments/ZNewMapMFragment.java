/*
 * Shows a Baidu map whose markers come from two list loads: a category list fetched around the
 * user's position when the view is built or a menu icon is tapped, and a nearby list fetched when
 * a drag or zoom ends at zoom 15 or closer and has moved far enough or changed zoom. ListTask
 * results arrive through if1 and if2. These swap the list inside the matching MapAdapter and
 * redraw markers through putOverlay or otherPutOverlay. Each marker carries a Bundle with its list
 * index, a type of 1 or 2 and an icon index, and is stored under the key of type followed by
 * index, so a marker tap, a gallery selection and redioB's icon swap can find one another. The
 * action field tells the status-change listener whether a camera move came from the user or from a
 * marker or gallery highlight, so that highlight animations do not trigger a reload.
 */
package com.dralaro.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.dralaro.smart_baotuquanhuadenghui.LianShuJQActivity;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.smart_baotuquanhuadenghui.UnitDetailActivity;
import com.dralaro.tolls.BaiDuLatLng;
import com.dralaro.util.OtherMap;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.MenuInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.Values;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("deprecation")
public class ZNewMapMFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Bundle keys under which onSaveInstanceState stores the title and menu list and onCreateView
	 * reads them back.
	 */
	public static final String TITLE = "title";
	public static final String MENU = "menu";

	private Context mContext;

	private TextView tv_map_title;
	private LinearLayout ll_bottom;
	/**
	 * Up to five category icons; tapping one loads the menuInfos entry at the same position, with
	 * iv_menu1 reading index 0.
	 */
	private ImageView iv_menu1, iv_menu2, iv_menu3, iv_menu4, iv_menu5;
	// 覆盖物
	private List<BitmapDescriptor> bdLists;
	/**
	 * Parallel to bdLists: the same bg_index gives the normal icon there and the highlighted icon
	 * here; indexes 0 to 5 follow unit types "1" to "6", and index 6 is used for nearby markers.
	 */
	private List<BitmapDescriptor> bdLists_b;
	// 地图相关
	MapView mMapView = null;
	BaiduMap mBaiduMap;
	/**
	 * Backs the gallery when a main marker (type 1) is selected; otherAdapter backs it for nearby
	 * markers (type 2).
	 */
	private MapAdapter mAdapter;
	/**
	 * Bottom panel holding gy_data; menuGone puts it into ll_bottom and menuVib takes it out
	 * again.
	 */
	private View mDetail;
	private MapAdapter otherAdapter;
	private MaxGallery gy_data;
	/**
	 * Last position passed to the location layer by hasGPS; DingWei does nothing while it is null.
	 */
	private LatLng mLatLng;
	/**
	 * Main list; an item's index here is the id in its type 1 marker's extras and its gallery
	 * position in mAdapter. if1 replaces it with each list a load returns.
	 */
	private List<UnitDetailInfo> Infos;
	private List<UnitDetailInfo> otherInfos;
	// 覆盖物入参
	private int id = 0;
	/**
	 * Highlighted marker, or null; redioB gives it back its normal icon before highlighting
	 * another, and DingWei frames it together with the user.
	 */
	private Marker nowMarker;
	/**
	 * Zoom at the end of the last camera move, used to tell zooms from pans. redioB, ZoomChange
	 * and DingWei (with no highlight) also store their target zoom here before animating, so a
	 * move that ends exactly at that zoom is not counted as a zoom change.
	 */
	private float zoomLevel;
	/**
	 * Map centre at the last nearby load, or the city centre from init; a pan reloads only once
	 * the centre is farther from here than moveJuli allows.
	 */
	private LatLng statusLatLng;

	/**
	 * Source of the camera move under way, read by onMapStatusChangeFinish. Marker taps and
	 * gallery selections set action_onclick or action_detail, so their animation skips the reload
	 * once and then reverts to action_tuodong.
	 */
	private final int action_tuodong = 1;
	private final int action_room = 2;
	private final int action_detail = 3;
	private final int action_onclick = 4;
	private int action = action_tuodong;

	// 附近已添加标示
	private HashMap<String, Marker> markers;
	/**
	 * Keys are the type digit followed by the list index: Infos item 12 is "112" in markers, and
	 * otherInfos item 3 is "23" in otherMarkers. The gallery listener rebuilds the same key from
	 * type and position.
	 */
	private HashMap<String, Marker> otherMarkers;
	private boolean isTag;
	/**
	 * Type (1 or 2) read from the last tapped marker; the gallery listener uses it to choose
	 * between markers and otherMarkers.
	 */
	private int type;
	/**
	 * True while ll_bottom is empty, false while it shows the detail gallery; map clicks only act
	 * when it is false.
	 */
	private boolean menuTag = true;
	private String title;
	private List<MenuInfo> menuInfos;
	/**
	 * Set by if1 just before it calls putOverlay, which draws markers only when this is true.
	 */
	private boolean hasXiuXian = false;

	// ---是否有首次提示
	private ImageView iv_tishi;

	public ZNewMapMFragment() {
	}

	/**
	 * menuInfos is read during onCreateView and must not be null. Both are saved with the
	 * fragment's state (its arguments are the launching intent's extras), for the copy that the
	 * system restores.
	 */
	public ZNewMapMFragment(String title, List<MenuInfo> menuInfos) {
		this.title = title;
		this.menuInfos = menuInfos;
	}

	/**
	 * The cast needs menuInfos to be a Serializable list such as ArrayList, or it throws
	 * ClassCastException.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(TITLE, title);
		outState.putSerializable(MENU, (Serializable) menuInfos);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Restored values take priority, since a fragment recreated by the system comes through
		// the no-argument constructor, which leaves both fields null.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString(TITLE);
			menuInfos = (List<MenuInfo>) savedInstanceState.getSerializable(MENU);
		}
		View view = inflater.inflate(R.layout.fragment_map_m, container, false);

		// mContext must be set before findView, which opens the preferences with it; init then
		// builds the adapters with it.
		mContext = getActivity();
		findView(view, inflater);
		init(view);
		return view;
	}

	private void findView(View view, LayoutInflater inflater) {
		tv_map_title = (TextView) view.findViewById(R.id.tv_map_title);

		TextView fangda = (TextView) view.findViewById(R.id.fangda);
		TextView suoxiao = (TextView) view.findViewById(R.id.suoxiao);
		TextView dingwei = (TextView) view.findViewById(R.id.dingwei);
		fangda.setOnClickListener(this);
		suoxiao.setOnClickListener(this);
		dingwei.setOnClickListener(this);
		ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bm);

		iv_menu1 = (ImageView) view.findViewById(R.id.iv_menu1);
		iv_menu2 = (ImageView) view.findViewById(R.id.iv_menu2);
		iv_menu3 = (ImageView) view.findViewById(R.id.iv_menu3);
		iv_menu4 = (ImageView) view.findViewById(R.id.iv_menu4);
		iv_menu5 = (ImageView) view.findViewById(R.id.iv_menu5);
		iv_menu1.setOnClickListener(this);
		iv_menu2.setOnClickListener(this);
		iv_menu3.setOnClickListener(this);
		iv_menu4.setOnClickListener(this);
		iv_menu5.setOnClickListener(this);

		// Inflated without a parent so that menuGone and menuVib can attach it to ll_bottom and
		// detach it again.
		mDetail = inflater.inflate(R.layout.daolan_layout_main_detail, null);
		gy_data = (MaxGallery) mDetail.findViewById(R.id.gy_main_detail);

		// ----首次提示
		iv_tishi = (ImageView) view.findViewById(R.id.iv_tishi);
		// The hint shows only while the flag is false; saving the flag as soon as the hint is
		// shown means later views hide it even if the user never taps it.
		CCM_SharePreference sp = new CCM_SharePreference(mContext, "sp_name");
		if (sp.readBoolean("sp_no_frist_map", false)) {
			iv_tishi.setVisibility(View.GONE);
		} else {
			iv_tishi.setVisibility(View.VISIBLE);
			iv_tishi.setOnClickListener(this);
			sp.saveBoolean("sp_no_frist_map", true);
		}
	}

	private void init(View view) {

		tv_map_title.setText(title);
		otherInfos = new ArrayList<UnitDetailInfo>();
		// menuBar needs the icons found by findView, and both icon lists must exist before any
		// ListTask result draws markers.
		menuBar(menuInfos);
		setBD_a();
		setBD_b();

		mMapView = (MapView) view.findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		// A zero latitude means there is no city centre, and the camera keeps its default
		// position; with no reference point yet, the first move or zoom counts as a move.
		if (Values.DS_LAT != 0) {// 地市中心坐标
			statusLatLng = new LatLng(Values.DS_LAT, Values.DS_LNG);

			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(
					Values.DS_LAT, Values.DS_LNG), 10);// 设地市中心图层
			mBaiduMap.setMapStatus(u);
		}
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						MyLocationConfiguration.LocationMode.NORMAL, false, BitmapDescriptorFactory
								.fromResource(R.drawable.me01_map)));

		// Both adapters start on empty lists; the if1 and if2 callbacks later hand them the loaded
		// lists through setInfo.
		Infos = new ArrayList<UnitDetailInfo>();
		mAdapter = new MapAdapter(mContext, Infos);
		otherAdapter = new MapAdapter(mContext, otherInfos);
		// A gallery selection, whether by swipe or set by onMarker, highlights the marker at the
		// same index and marks the next camera move as a detail move so that it does not reload.
		gy_data.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long rowId) {
				action = action_detail;
				String key = "" + type + position;
				if (type == 1) {
					redioB(markers.get(key), nowMarker);
				} else {
					redioB(otherMarkers.get(key), nowMarker);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mBaiduMap
				.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(final Marker marker) {
						Mlog.d("该点以显示");
						// Consumes the tap by returning true and marks the camera move that
						// follows as a tap, so that onMapStatusChangeFinish does not reload nearby
						// points.
						action = action_onclick;
						onMarker(marker);
						return true;
					}
				});
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				// Tapping empty map while the gallery shows closes the gallery and gives the
				// highlighted marker back its normal icon.
				if (!menuTag) {
					menuVib();
					redioB(null, nowMarker);
				}
			}
		});

		mBaiduMap
				.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

					@Override
					public void onMapStatusChangeStart(MapStatus arg0) {

					}

					@Override
					public void onMapStatusChangeFinish(MapStatus status) {
						// Only user moves (action_tuodong, action_room) can reload; the other two
						// cases swallow one finish and reset to action_tuodong.
						switch (action) {
						case action_room:
						case action_tuodong:
							// Example: at zoom 16 a centre 800 m from statusLatLng passes, since
							// moveJuli(16) is 700; at 650 m it passes only if the zoom also
							// differs from the last finish. Any zoom below 15 never loads.
							boolean zoomTag = status.zoom >= 15;
							boolean lagtTag = statusLatLng == null || new LatLngToM().gps2m(
									statusLatLng.latitude, statusLatLng.longitude,
									status.target.latitude,
									status.target.longitude) > moveJuli((int) status.zoom);
							boolean zoomTag2 = status.zoom != zoomLevel;

							if (zoomTag && (lagtTag || zoomTag2)) {

								// Measures from the north-east corner to the point at the
								// south-west latitude and the same longitude, which is the visible
								// north-south span, then halves it; a 1600 m span gives 800, and
								// anything under 500 becomes 500.
								int juliangle = (int) new LatLngToM().gps2m(
										status.bound.northeast.latitude,
										status.bound.northeast.longitude,
										status.bound.southwest.latitude,
										status.bound.northeast.longitude) / 2;

								if (juliangle < 500) {
									juliangle = 500;
								}

								// Results arrive in if2; statusLatLng moves right after the
								// request, so the next check measures from this centre.
								new ListTask(isTag, id, "distance", 100, 1,
										juliangle, status.target.latitude,
										status.target.longitude, null, if2)
										.execute();
								statusLatLng = status.target;
							}
							break;
						case action_detail:
							action = action_tuodong;
							break;
						case action_onclick:
							action = action_tuodong;
							break;
						default:
							break;
						}
						// Updated on every finish, including swallowed ones, so zoomTag2 always
						// compares with where the previous move ended.
						zoomLevel = status.zoom;
					}

					@Override
					public void onMapStatusChange(MapStatus arg0) {

					}
				});
		new ListTask(isTag, id, "distance", 30, 1, 0,
				LocationInfo.getInstance().getLat(), LocationInfo.getInstance()
						.getLng(), null, if1).execute();
	}

	/**
	 * 移动超过多少米刷新地图
	 */
	private int moveJuli(int zoom) {
		// The zoom is truncated before lookup, so 17.6 uses the 300 m of level 17; levels above 19
		// and below 15 fall to 100 m, though loads only run at 15 or closer.
		int juli;
		switch (zoom) {
		case 19:
			juli = 150;
			break;
		case 18:
			juli = 200;
			break;
		case 17:
			juli = 300;
			break;
		case 16:
			juli = 700;
			break;
		case 15:
			juli = 1000;
			break;
		default:
			juli = 100;
			break;
		}

		return juli;
	}

	@Override
	public void onClick(View v) {
		// The zoom buttons step one level and dingwei recentres on the user; the menu icons reload
		// the main list, and the hint tap only hides the hint.
		switch (v.getId()) {
		// 地图操作
		case R.id.fangda:
			ZoomChange(true);
			break;
		case R.id.suoxiao:
			ZoomChange(false);
			break;
		case R.id.dingwei:
			DingWei();
			break;
		case R.id.iv_menu1:
			// Each menu icon reads its matching menuInfos entry, so menuInfos must have at least
			// that many entries; the old list and all overlays are cleared before the new load, and
			// the gallery, which may be showing that list, is told at once.
			id = menuInfos.get(0).getId();
			menuGone();
			Infos.clear();
			mAdapter.notifyDataSetChanged();
			mBaiduMap.clear();
			new ListTask(isTag, id, "distance", 30, 1, 0, LocationInfo
					.getInstance().getLat(), LocationInfo.getInstance()
					.getLng(), null, if1).execute();
			break;
		case R.id.iv_menu2:
			id = menuInfos.get(1).getId();
			menuGone();
			Infos.clear();
			mAdapter.notifyDataSetChanged();
			mBaiduMap.clear();
			new ListTask(isTag, id, "distance", 30, 1, 0, LocationInfo
					.getInstance().getLat(), LocationInfo.getInstance()
					.getLng(), null, if1).execute();
			break;
		case R.id.iv_menu3:
			id = menuInfos.get(2).getId();
			menuGone();
			Infos.clear();
			mAdapter.notifyDataSetChanged();
			mBaiduMap.clear();
			new ListTask(isTag, id, "distance", 30, 1, 0, LocationInfo
					.getInstance().getLat(), LocationInfo.getInstance()
					.getLng(), null, if1).execute();
			break;
		case R.id.iv_menu4:
			id = menuInfos.get(3).getId();
			menuGone();
			Infos.clear();
			mAdapter.notifyDataSetChanged();
			mBaiduMap.clear();
			new ListTask(isTag, id, "distance", 30, 1, 0, LocationInfo
					.getInstance().getLat(), LocationInfo.getInstance()
					.getLng(), null, if1).execute();
			break;
		case R.id.iv_menu5:
			id = menuInfos.get(4).getId();
			menuGone();
			Infos.clear();
			mAdapter.notifyDataSetChanged();
			mBaiduMap.clear();
			new ListTask(isTag, id, "distance", 30, 1, 0, LocationInfo
					.getInstance().getLat(), LocationInfo.getInstance()
					.getLng(), null, if1).execute();
			break;

		// ---- 点击不在提示
		case R.id.iv_tishi:
			// Hides the hint for this view only; the preference flag was already saved in
			// findView.
			iv_tishi.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		// init switches the location layer on for each new view, and each view has its own map.
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		super.onDestroyView();
	}

	/**
	 * Takes the detail gallery out of the bottom bar and records this in menuTag; the caller
	 * handles the highlighted marker.
	 */
	private void menuVib() {
		ll_bottom.removeAllViews();
		menuTag = true;
	}

	/**
	 * removeAllViews runs first so that mDetail, which has no other parent, is added only once.
	 */
	private void menuGone() {
		ll_bottom.removeAllViews();
		ll_bottom.addView(mDetail);
		menuTag = false;
	}

	private void menuBar(List<MenuInfo> menuInfos) {
		// Shows one icon per entry, with its image from iconR by entry id; six entries still show
		// five icons, and an empty list or more than six leaves every icon as the layout set it.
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

		default:
			break;
		}
	}

	/**
	 * Unknown ids keep the menu_map01 default, the same icon as id 1.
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

		default:
			break;
		}

		return icon;
	}

	/**
	 * Pushes the shared LocationInfo position into the location layer with a fixed direction of
	 * 100, and keeps it in mLatLng for DingWei.
	 */
	public void hasGPS() {
		MyLocationData locData = new MyLocationData.Builder()
				.direction(100)
				.latitude(LocationInfo.getInstance().getLat())
				.longitude(LocationInfo.getInstance().getLng())
				.build();
		mBaiduMap.setMyLocationData(locData);
		mLatLng = new LatLng(locData.latitude, locData.longitude);
	}

	private void onMarker(Marker marker) {

		// Reads the extras written by putOverlay or otherPutOverlay; the local id is the list
		// index and hides the category field id.
		type = marker.getExtraInfo().getInt("type");
		int id = marker.getExtraInfo().getInt("id");
		if (menuTag) {
			menuGone();
		}
		// Switching adapters and selecting the index lets the gallery listener set in init do the
		// highlighting and the camera move.
		if (type == 1) {
			gy_data.setAdapter(mAdapter);
			gy_data.setSelection(id);
		} else {
			gy_data.setAdapter(otherAdapter);
			gy_data.setSelection(id);
		}

	}

	/**
	 * Resets the old marker first, so if both are the same marker it ends highlighted. The camera
	 * zooms to at least 16: a current zoom of 13 becomes 16, while 17.5 is kept. A null newMarker
	 * only clears nowMarker.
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
			if (zoomLevel < 16) {
				zoomLevel = 16;
			}
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
					newMarker.getPosition(), zoomLevel);
			mBaiduMap.animateMapStatus(u);
		} else {
			nowMarker = null;
		}
	}

	/**
	 * 添加覆盖物点
	 */
	private void putOverlay() {
		// Earlier main markers are not removed here; a menu tap clears the whole map before it
		// starts the load.
		if (hasXiuXian) {
			markers = new HashMap<String, Marker>();
			LatLng llA;
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (int i = 0; i < Infos.size(); i++) {
				int ic = 0;
				BitmapDescriptor bitmapDescriptor;
				UnitDetailInfo xxi = Infos.get(i);
				try {
					// A bad coordinate, or a null unit type in the switch, throws and skips only
					// that entry; i still advances, so keys, extras and gallery positions stay
					// equal to list indexes.
					double mlat = Double.parseDouble(xxi.getLatitude());
					double mlng = Double.parseDouble(xxi.getLongitude());
					llA = new LatLng(mlat, mlng);
					builder.include(llA);

					String type = xxi.getUnit_type();
					Bundle bundleData = new Bundle();
					bundleData.putInt("id", i);
					bundleData.putInt("type", 1);
					// Unit types "1" to "6" map to icon indexes 0 to 5; any other value shares
					// index 5.
					switch (type) {
					case "1":
						ic = 0;
						bitmapDescriptor = bdLists.get(ic);
						bundleData.putInt("bg_index", ic);
						break;
					case "2":
						ic = 1;
						bitmapDescriptor = bdLists.get(ic);
						bundleData.putInt("bg_index", ic);
						break;
					case "3":
						ic = 2;
						bitmapDescriptor = bdLists.get(ic);
						bundleData.putInt("bg_index", ic);
						break;
					case "4":
						ic = 3;
						bitmapDescriptor = bdLists.get(ic);
						bundleData.putInt("bg_index", ic);
						break;
					case "5":
						ic = 4;
						bitmapDescriptor = bdLists.get(ic);
						bundleData.putInt("bg_index", ic);
						break;
					case "6":
						ic = 5;
						bitmapDescriptor = bdLists.get(ic);
						bundleData.putInt("bg_index", ic);
						break;

					default:
						ic = 5;
						bitmapDescriptor = bdLists.get(ic);
						bundleData.putInt("bg_index", ic);
						break;
					}

					OverlayOptions ooA = new MarkerOptions().position(llA)
							.icon(bitmapDescriptor).draggable(true)
							.extraInfo(bundleData);
					Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
					String key = 1 + "" + i;
					markers.put(key, marker);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Fits the camera to every placed marker; while action is action_tuodong, this move
			// can also start a nearby load if it ends at zoom 15 or closer.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder
					.build());
			mBaiduMap.animateMapStatus(u);
		}
	}

	private void otherPutOverlay() {
		// The first call creates the map; later calls remove each earlier nearby marker from the
		// map before clearing the keys.
		if (otherMarkers == null) {
			otherMarkers = new HashMap<String, Marker>();
		} else {

			Iterator<String> iterator = otherMarkers.keySet().iterator();
			while (iterator.hasNext()) {
				String s1 = iterator.next();
				Marker marker = otherMarkers.get(s1);
				marker.remove();
			}

			iterator = otherMarkers.keySet().iterator();
			while (iterator.hasNext()) {
				String s = iterator.next();
				Marker marker = otherMarkers.get(s);
				marker.remove();
			}
			otherMarkers.clear();
		}
		LatLng llA;
		for (int i = 0; i < otherInfos.size(); i++) {
			UnitDetailInfo xxi = otherInfos.get(i);
			try {
				double mlat = Double.parseDouble(xxi.getLatitude());
				double mlng = Double.parseDouble(xxi.getLongitude());
				llA = new LatLng(mlat, mlng);
				Bundle bundleData = new Bundle();
				bundleData.putInt("id", i);
				bundleData.putInt("type", 2);
				// Index 6 points redioB at the last entry of each icon list: icon_mark_pt when
				// normal, sendtocar_balloon when highlighted.
				int ic = 6;
				bundleData.putInt("bg_index", ic);

				OverlayOptions ooA = new MarkerOptions()
						.position(llA)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_mark_pt))
						.draggable(true).extraInfo(bundleData);
				Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
				String key = 2 + "" + i;
				otherMarkers.put(key, marker);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	private void ZoomChange(boolean zoomIn) {
		// Steps one level from the map's current zoom, within its min and max: 12.0 becomes 13.0,
		// and at max zoom the level stays the same.
		zoomLevel = mBaiduMap.getMapStatus().zoom;
		Mlog.d("zoom:" + zoomLevel);
		if (zoomIn) {
			if (zoomLevel < mBaiduMap.getMaxZoomLevel()) {
				zoomLevel += 1;
			}
		} else {
			if (zoomLevel > mBaiduMap.getMinZoomLevel()) {
				zoomLevel -= 1;
			}
		}

		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
		mBaiduMap.animateMapStatus(u);
	}

	private void DingWei() {
		// Before the first position there is no user to show.
		if (mLatLng == null) {
			return;
		}
		// With no highlight it centres on the user at zoom 16 or closer; with a highlight it fits
		// both the marker and the user into view.
		if (nowMarker == null) {
			zoomLevel = mBaiduMap.getMapStatus().zoom;
			if (zoomLevel < 16) {
				zoomLevel = 16;
			}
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

	/**
	 * Order matters: the bg_index written by putOverlay and otherPutOverlay indexes this list and
	 * bdLists_b alike.
	 */
	private void setBD_a() {
		bdLists = new ArrayList<BitmapDescriptor>();
		bdLists.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_aa_01));
		bdLists.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_aa_02));
		bdLists.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_aa_03));
		bdLists.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_aa_04));
		bdLists.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_aa_05));
		bdLists.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_aa_06));
		// 其他
		bdLists.add(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_mark_pt));

	}

	/**
	 * Same seven-slot order as setBD_a, holding the highlighted icon for each index.
	 */
	private void setBD_b() {
		bdLists_b = new ArrayList<BitmapDescriptor>();

		bdLists_b.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_b_01));
		bdLists_b.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_b_02));
		bdLists_b.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_b_03));
		bdLists_b.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_b_04));
		bdLists_b.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_b_05));
		bdLists_b.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_b_06));
		// 其他
		bdLists_b.add(BitmapDescriptorFactory
				.fromResource(R.drawable.sendtocar_balloon));

	}

	/**
	 * Gallery adapter over a list it shares with the fragment by reference; after setInfo or any
	 * change, the caller must call notifyDataSetChanged. Row positions equal the marker ids.
	 */
	public class MapAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<UnitDetailInfo> mInfos;
		private OtherMap otherMap;

		public MapAdapter(Context context, List<UnitDetailInfo> mInfos) {
			inflater = LayoutInflater.from(context);
			this.mInfos = mInfos;
			otherMap = new OtherMap(context);
		}

		public void setInfo(List<UnitDetailInfo> mInfos) {
			this.mInfos = mInfos;
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		/**
		 * Rows are read straight from mInfos by position, so getItem and getItemId return fixed
		 * values.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			// A new row is inflated on every call; the recycled view is not reused.
			View view = inflater.inflate(R.layout.daolan_item_map, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_dianzan = (TextView) view.findViewById(R.id.tv_dianzan);
			LinearLayout ll_detail = (LinearLayout) view
					.findViewById(R.id.ll_detail);
			LinearLayout ll_daohang = (LinearLayout) view
					.findViewById(R.id.ll_daohang);

			tv_name.setText(mInfos.get(position).getUnit_name());
			tv_dianzan.setText(mInfos.get(position).getSaygood());

			// Unit type "1" opens LianShuJQActivity and other types open UnitDetailActivity, both
			// with the unit id and name as "id" and "title"; tapping the name does the same.
			ll_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mInfos.get(position).getUnit_type().equals("1")) {
						Intent intent = new Intent(mContext,
								LianShuJQActivity.class);
						intent.putExtra("id", mInfos.get(position).getUnit_id());
						intent.putExtra("title", mInfos.get(position)
								.getUnit_name());
						startActivity(intent);
					} else {
						Intent intent = new Intent(mContext,
								UnitDetailActivity.class);
						intent.putExtra("id", mInfos.get(position).getUnit_id());
						intent.putExtra("title", mInfos.get(position)
								.getUnit_name());
						startActivity(intent);
					}
				}
			});
			tv_name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mInfos.get(position).getUnit_type().equals("1")) {
						Intent intent = new Intent(mContext,
								LianShuJQActivity.class);
						intent.putExtra("id", mInfos.get(position).getUnit_id());
						intent.putExtra("title", mInfos.get(position)
								.getUnit_name());
						startActivity(intent);
					} else {
						Intent intent = new Intent(mContext,
								UnitDetailActivity.class);
						intent.putExtra("id", mInfos.get(position).getUnit_id());
						intent.putExtra("title", mInfos.get(position)
								.getUnit_name());
						startActivity(intent);
					}
				}
			});
			ll_daohang.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// OtherMap's dialog reports the chosen app as tag; tag 2 passes the stored
					// coordinates as they are, and tag 1 first converts them with bToG, which
					// returns latitude then longitude as strings.
					otherMap.selectDialog(new OtherMap.MapIf() {
						@Override
						public void selectMap(int tag) {

							String unitName = mInfos.get(position)
									.getUnit_name();
							// 2: 百度地图
							if (tag == 2) {
								double mlat = Double
										.parseDouble(mInfos.get(position)
												.getLatitude());
								double mlng = Double
										.parseDouble(mInfos.get(position)
												.getLongitude());
								otherMap.startBaiduMap(mlat, mlng, unitName);
							}

							// 1: 高德地图
							if (tag == 1) {
								String[] latlans = new BaiDuLatLng().bToG(
										mInfos.get(position).getLatitude(),
										mInfos.get(position).getLongitude());

								double mlat = Double.parseDouble(latlans[0]);
								double mlng = Double.parseDouble(latlans[1]);

								otherMap.startGaoDeMap(mlat, mlng, unitName);
							}
						}
					});
				}
			});

			return view;
		}
	}

	/**
	 * Replaces the main list as a whole, so Infos and mAdapter both point to the returned list,
	 * then draws its markers.
	 */
	private ListTask.listIF if1 = new ListTask.listIF() {

		@Override
		public void onPostExecute(List<UnitDetailInfo> info, int zs) {
			Infos = info;
			mAdapter.setInfo(Infos);
			mAdapter.notifyDataSetChanged();
			hasXiuXian = true;
			putOverlay();
		}
	};
	/**
	 * Replaces the nearby list in the same way and redraws it through otherPutOverlay, leaving the
	 * main markers in place.
	 */
	private ListTask.listIF if2 = new ListTask.listIF() {

		@Override
		public void onPostExecute(List<UnitDetailInfo> info, int zs) {
			otherInfos = info;
			otherAdapter.setInfo(otherInfos);
			otherAdapter.notifyDataSetChanged();
			otherPutOverlay();
		}
	};

}

/*
 * Shows a Baidu map of units for one menu id: at start it asks ListTask for units near the stored
 * user position and puts colored markers for them, and panning or zooming at level 15 or more asks
 * for nearby units around the map center and redraws a second marker set. Both sets sit in maps
 * keyed by type digit plus list index, so a marker tap and the bottom gallery's selection lead to
 * the same marker; the selected one gets its highlighted icon and the camera moves to it. The
 * action field tells the status-change listener whether a camera move came from the user or from
 * this code, and menuTag tracks whether the detail gallery is attached. A popup under the title
 * lists menu entries of category 1; picking one clears the map and reruns the first query with the
 * new id.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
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
import com.dralaro.cai_lib.tolls.CCM_Dip_Px;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MapLActivity extends StyleAnimActivity {
	MapView mMapView = null;

	BaiduMap mBaiduMap;

	LocationClient mLocClient;

	boolean isFirstLoc = true;// 是否首次定位

	private LoctionUpdate2Receiver loctionUpdateReceiver;
	private LatLng mLatLng;
	BitmapDescriptor mCurrentMarker;
	/**
	 * Source of the next camera change: the status-change listener queries nearby units only for
	 * action_tuodong or action_room, and turns action_detail and action_onclick back into
	 * action_tuodong once their camera move finishes.
	 */
	private final int action_tuodong = 1;
	private final int action_room = 2;
	private final int action_detail = 3;
	private final int action_onclick = 4;
	private int action = action_tuodong;
	/**
	 * Marker that currently shows its highlighted icon; redioB restores its normal icon before
	 * highlighting another, and sets it to null when nothing is selected.
	 */
	private Marker nowMarker;
	/**
	 * Keys are "1"+index here and "2"+index in otherMarkers, matching the key the gallery listener
	 * builds; the single-digit prefix keeps keys unique, e.g. index 12 gives "112".
	 */
	private HashMap<String, Marker> markers;
	private HashMap<String, Marker> otherMarkers;
	private LatLngBounds.Builder builder;
	private PopupWindow mPopupWindow;
	private ListView mTypeListView;
	private TypeAdapter mTypeAdapter;

	private ImageButton ib_map_back;
	private TextView tv_map_title;
	private TextView fangda;
	private TextView suoxiao;
	private TextView dingwei;
	private ImageView iv_map_title;
	private LinearLayout ll_bottom;
	private RelativeLayout rl_map;

	private MapAdapter mAdapter;
	private MapAdapter otherAdapter;
	private List<UnitDetailInfo> Infos;
	private List<UnitDetailInfo> otherInfos;
	private MaxGallery gy_data;
	/**
	 * Map center of the last nearby query, used to measure how far the map moved since then; null
	 * until the first query unless Values.DS_LAT seeds it in init.
	 */
	private LatLng statusLatLng;
	/**
	 * Zoom at the last finished camera change, compared against the new zoom to detect a zoom
	 * change; ZoomChange, redioB and DingWei also write their target zoom here.
	 */
	private float zoomLevel;
	/**
	 * Type read from the last tapped marker's bundle (1 main list, 2 nearby list); the gallery
	 * listener uses it to choose the marker map.
	 */
	private int type;
	private List<BitmapDescriptor> bdLists;
	private List<BitmapDescriptor> bdLists_b;
	private Context mContext;
	/**
	 * Toggled by each click on the title text or arrow; the popup is shown only on clicks that set
	 * it to true.
	 */
	private boolean mClickFlag;
	private List<MenuInfo> mTyinfos;
	private View mDetail;
	private String title;
	private int id;
	private boolean isTag;
	public static final String TITLE = "title";
	public static final String ID = "id";
	public static final String MENU = "menu";
	/**
	 * True while the bottom panel is empty; menuGone attaches the detail gallery and sets it
	 * false, menuVib empties the panel and sets it true.
	 */
	private boolean menuTag = true;
	/**
	 * putOverlay does nothing until this is set by the first main query result.
	 */
	private boolean hasXiuXian = false;
	private ListTask.listIF if1 = new ListTask.listIF() {
		
		@Override
		public void onPostExecute(List<UnitDetailInfo> result, int total) {
			// The adapter is pointed at the new result list, so Infos and the adapter share one
			// list that later gets cleared in place.
			Infos = result;
			mAdapter.setInfo(Infos);
			mAdapter.notifyDataSetChanged();
			hasXiuXian = true;
			putOverlay();
		}
	};
	//周边建筑列表数据返回
	private ListTask.listIF if2 = new ListTask.listIF() {
		
		@Override
		public void onPostExecute(List<UnitDetailInfo> result, int total) {
			// otherPutOverlay removes the previous nearby markers before adding the new ones.
			otherInfos = result;
			otherAdapter.setInfo(otherInfos);
			otherAdapter.notifyDataSetChanged();
			otherPutOverlay();
		}
	};

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_map_l;
	}
	/**
	 * 设置未点击marker 标签
	 */
	private void setBD_a(){
		// Index 0 to 5 serve unit types "1" to "6" and index 6 the nearby units; bdLists_b keeps
		// the same order so a marker's bg_index picks its highlighted icon there.
		bdLists = new ArrayList<BitmapDescriptor>();
		bdLists.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_aa_01));
		bdLists.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_aa_02));
		bdLists.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_aa_03));
		bdLists.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_aa_04));
		bdLists.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_aa_05));
		bdLists.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_aa_06));
		bdLists.add(BitmapDescriptorFactory.fromResource(R.drawable.icon_mark_pt));
	}
	/**
	 * 设置已点击marker 标签
	 */
	private void setBD_b(){
		bdLists_b = new ArrayList<BitmapDescriptor>();
		bdLists_b.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_b_01));
		bdLists_b.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_b_02));
		bdLists_b.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_b_03));
		bdLists_b.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_b_04));
		bdLists_b.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_b_05));
		bdLists_b.add(BitmapDescriptorFactory.fromResource(R.drawable.biao_b_06));
		bdLists_b.add(BitmapDescriptorFactory.fromResource(R.drawable.sendtocar_balloon));
	}

	@Override
	public void findView() {
		// The detail gallery view is inflated once and attached right away; menuVib and menuGone
		// later detach and reattach this same view.
		LayoutInflater inflater = LayoutInflater.from(this);
		rl_map = (RelativeLayout) findViewById(R.id.rl_map);
		ib_map_back = (ImageButton) findViewById(R.id.ib_map_back);
		ib_map_back.setOnClickListener(this);
		tv_map_title = (TextView) findViewById(R.id.tv_map_title);
		tv_map_title.setOnClickListener(this);
		iv_map_title = (ImageView) findViewById(R.id.iv_map_title);
		iv_map_title.setOnClickListener(this);
		fangda = (TextView) findViewById(R.id.fangda);
		suoxiao = (TextView) findViewById(R.id.suoxiao);
		dingwei = (TextView) findViewById(R.id.dingwei);
		fangda.setOnClickListener(this);
		suoxiao.setOnClickListener(this);
		dingwei.setOnClickListener(this);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bm);
		mDetail = inflater.inflate(R.layout.daolan_layout_main_detail, null);
		gy_data = (MaxGallery) mDetail.findViewById(R.id.gy_main_detail);
		ll_bottom.addView(mDetail);
	}

	@Override
	public void init() {
		mContext = this;
		// id defaults to 0 and isTag to false when the extras are absent; the MENU list must be
		// present before the popup opens, since TypeAdapter iterates it without a null check.
		title = getIntent().getStringExtra(TITLE);
		id = getIntent().getIntExtra(ID, 0);
		isTag = getIntent().getBooleanExtra("isTag", false);
		mTyinfos = (List<MenuInfo>) getIntent().getSerializableExtra(MENU);

		tv_map_title.setText(title);
		register();
		setBD_a();
		setBD_b();

		// 初始化百度地图
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		// A nonzero stored position starts the map there at zoom 10 and also seeds statusLatLng,
		// so the first nearby query then needs movement past the threshold or a zoom change.
		if(Values.DS_LAT != 0){
			statusLatLng = new LatLng(Values.DS_LAT, Values.DS_LNG);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
					new LatLng(Values.DS_LAT, Values.DS_LNG),10);
			mBaiduMap.setMapStatus(u);
		}
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// Location layer in NORMAL mode without direction arrow and with a custom icon; its
		// position data arrives through hasGPS.
		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						MyLocationConfiguration.LocationMode.NORMAL,
						false, BitmapDescriptorFactory
								.fromResource(R.drawable.me01_map)));

		// Both adapters start on empty lists so the gallery can be bound before any query returns.
		Infos = new ArrayList<UnitDetailInfo>();
		mAdapter = new MapAdapter(mContext, Infos);
		otherInfos = new ArrayList<UnitDetailInfo>();
		otherAdapter = new MapAdapter(mContext, otherInfos);

		gy_data.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Marks the coming camera move as code-driven so it does not trigger a nearby
				// query.
				action = action_detail;
				// Key follows the marker maps' scheme, e.g. type 2 and position 3 give "23"; a
				// missing key yields null, which redioB treats as no selection.
				String key = ("" + type + position);
				if (type == 1)
					redioB(markers.get(key), nowMarker);
				else
					redioB(otherMarkers.get(key), nowMarker);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				Mlog.d("该点以显示");
				action = action_onclick;
				onMarker(marker);
				// Returning true consumes the tap so the map does no default handling of it.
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
				// A map tap while the detail gallery is shown hides it and restores the selected
				// marker's normal icon.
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
					public void onMapStatusChangeFinish(MapStatus mapStatus) {
						switch (action) {
						case action_tuodong:
						case action_room:
							// Nearby queries run only at zoom 15 or more, and only when the center
							// moved beyond moveJuli's threshold or the zoom changed.
							boolean zoomedIn = mapStatus.zoom >= 15;
							// 尚无上次查询位置时视为已移动
							boolean moved = statusLatLng == null || new LatLngToM()
									.gps2m(statusLatLng.latitude,
											statusLatLng.longitude,
											mapStatus.target.latitude,
											mapStatus.target.longitude) > moveJuli((int) mapStatus.zoom);
							boolean zoomChanged = mapStatus.zoom != zoomLevel;
							if (zoomedIn && (moved || zoomChanged)) {
								// Distance from the northeast corner to the point at the southwest
								// latitude and same longitude is the visible north-south span in
								// metres; halved, with a floor of 500, e.g. span 1600 gives 800
								// and span 600 gives 500.
								int radius = (int) new LatLngToM().gps2m(mapStatus.bound.northeast.latitude, mapStatus.bound.northeast.longitude, mapStatus.bound.southwest.latitude, mapStatus.bound.northeast.longitude);
								radius = radius/2;
								if(radius < 500)
									radius = 500;
								new ListTask(
										isTag,
										id,
										"distance",
										50,
										1,
										radius,
										mapStatus.target.latitude,
										mapStatus.target.longitude,
										null, if2).execute();
								// The center is recorded only when a query is sent, so movement is
								// measured from the last query, not the last frame.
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
						// Recorded after every finished change, whatever the action, so the next
						// comparison starts from the current zoom.
						zoomLevel = mapStatus.zoom;
					}

					@Override
					public void onMapStatusChange(MapStatus mapStatus) {
					}
				});
		// First query around the stored user position for the intent's id, with 0 in the radius
		// slot; results arrive in if1.
		new ListTask(isTag, id, "distance", 20, 1, 0,
				LocationInfo.getInstance().getLat(), LocationInfo
						.getInstance().getLng(), null, if1).execute();
	}

	/**
	 * Movement threshold in metres by whole zoom level: 1000 at 15, 700 at 16, 300 at 17, 200 at
	 * 18, 150 at 19 and 100 for any other level; e.g. zoom 17.6 is cast to 17 and gives 300.
	 */
	private int moveJuli(int i) {
		switch (i) {
		case 19:
			i = 150;
			break;
		case 18:
			i = 200;
			break;
		case 17:
			i = 300;
			break;
		case 16:
			i = 700;
			break;
		case 15:
			i = 1000;
			break;
		default:
			i = 100;
		}
		return i;
	}

	@Override
	public void onClick(View v) {
		// This local id is the clicked view's id and hides the field that holds the menu id.
		int id = v.getId();
		if (id == R.id.ib_map_back) {
			finish();
			overridePendingTransition(R.anim.activity_enter_left,
					R.anim.activity_exit_right);
		} else if (id == R.id.fangda) {
			ZoomChange(true);
		} else if (id == R.id.suoxiao) {
			ZoomChange(false);
		} else if (id == R.id.dingwei) {
			DingWei();
		} else if (id == R.id.tv_map_title) {
			if (mClickFlag) {
				mClickFlag = false;
			} else {
				mClickFlag = true;
				showPopupWindow();
			}
		} else if (id == R.id.iv_map_title) {
			if (mClickFlag) {
				mClickFlag = false;
			} else {
				mClickFlag = true;
				showPopupWindow();
			}
		}
	}

	private void menuVib() {
		ll_bottom.removeAllViews();
		menuTag = true;
	}

	/**
	 * Views are removed first because mDetail may still be attached, and adding a view that
	 * already has a parent throws.
	 */
	private void menuGone() {
		ll_bottom.removeAllViews();
		ll_bottom.addView(mDetail);
		menuTag = false;
	}

	/**
	 * 注册广播接收者
	 */
	private void register() {
		// Registered from init and released in onDestroy through unRegister.
		loctionUpdateReceiver = new LoctionUpdate2Receiver(this);
		IntentFilter locUpdateFilter = new IntentFilter(
				Values.IF_LOC_UPDATE_MAP);
		registerReceiver(loctionUpdateReceiver, locUpdateFilter);
	}

	/**
	 * 反注册广播接收者
	 */
	private void unRegister() {
		if (loctionUpdateReceiver != null) {
			unregisterReceiver(loctionUpdateReceiver);
		}
	}

	@Override
	public void hasGPS() {
		// Copies the stored position into the location layer with a fixed direction and keeps it
		// in mLatLng, which DingWei needs before it does anything.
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
		// This pairs with register() in init, so the receiver is released when the activity ends,
		// and the map with its location layer.
		unRegister();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
	}

	private void onMarker(Marker marker) {

		// The marker's bundle carries its list (type 1 or 2) and its index in that list, set when
		// the marker was created.
		type = marker.getExtraInfo().getInt("type");
		int id = marker.getExtraInfo().getInt("id");
		// The first marker tap after the panel was emptied reattaches the detail gallery.
		if (menuTag) {
			menuGone();
		}
		if (type == 1) {

			gy_data.setAdapter(mAdapter);
			// The index from the bundle is the adapter position, so the gallery jumps to that
			// unit's card.
			gy_data.setSelection(id);
		} else {
			List<UnitDetailInfo> m = new ArrayList<UnitDetailInfo>();
			m.add(otherInfos.get(id));
			gy_data.setAdapter(otherAdapter);
			gy_data.setSelection(id);
		}
	}

	/**
	 * Restores the old marker's icon from bdLists and gives the new one its bdLists_b icon by the
	 * same bg_index, then centers on it at zoom 16 or more, e.g. 14.2 becomes 16 and 17.5 stays; a
	 * null new marker only clears nowMarker.
	 */
	private void redioB(Marker newMarker, Marker oldMarker) {

		if (oldMarker != null) {
			Bundle oldB = oldMarker.getExtraInfo();
			oldMarker.setIcon(bdLists.get(oldB.getInt("bg_index")));

		}

		if (newMarker != null) {

			Bundle newB = newMarker.getExtraInfo();
			newMarker
					.setIcon(bdLists_b.get(newB.getInt("bg_index")));
			nowMarker = newMarker;
			zoomLevel = mBaiduMap.getMapStatus().zoom;
			if (zoomLevel < 16)
				zoomLevel = 16f;
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
					newMarker.getPosition(), zoomLevel);
			mBaiduMap.animateMapStatus(u);
		} else
			nowMarker = null;
	}
	/**
	 * 修献建筑marker 重载
	 */
	private void putOverlay() {
		// Each result gets a bundle with its index, type 1 and bg_index from unit_type "1" to "6"
		// mapped to 0 to 5, any other type using 5; then the camera fits all included points.
		if (hasXiuXian) {
			markers = new HashMap<String, Marker>();
			builder = new LatLngBounds.Builder();
			for (int i = 0; i < Infos.size(); i++) {
				UnitDetailInfo xxi = Infos.get(i);
				try {
					double mlat = Double.parseDouble(xxi.getLatitude());
					double mlng = Double.parseDouble(xxi.getLongitude());

					LatLng llA = new LatLng(mlat, mlng);
					// The point is included before the type is read, so a null unit type throws
					// after inclusion: that point still counts for framing but gets no marker, and
					// its key stays absent.
					builder.include(llA);
					String type = xxi.getUnit_type();
					BitmapDescriptor bitmap = null;
					Bundle bundle = new Bundle();
					bundle.putInt("id", i);
					bundle.putInt("type", 1);
					if (type.equals("1")) {
						bitmap = bdLists.get(0);
						bundle.putInt("bg_index", 0);
					} else if (type.equals("2")) {
						bitmap = bdLists.get(1);
						bundle.putInt("bg_index", 1);
					} else if (type.equals("3")) {
						bitmap = bdLists.get(2);
						bundle.putInt("bg_index", 2);
					} else if (type.equals("4")) {
						bitmap = bdLists.get(3);
						bundle.putInt("bg_index", 3);
					} else if (type.equals("5")) {
						bitmap = bdLists.get(4);
						bundle.putInt("bg_index", 4);
					} else if (type.equals("6")) {
						bitmap = bdLists.get(5);
						bundle.putInt("bg_index", 5);
					} else {
						bitmap = bdLists.get(5);
						bundle.putInt("bg_index", 5);
					}
					OverlayOptions ooA = new MarkerOptions().position(llA)
							.icon(bitmap).draggable(true).extraInfo(bundle);
					Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
					String key = "1" + i;
					markers.put(key, marker);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder
					.build());
			mBaiduMap.animateMapStatus(u);
		}
	}
	/**
	 * 周边建筑marker重载
	 */
	private void otherPutOverlay() {
		// Existing nearby markers are removed from the map before the map is cleared, so repeated
		// pans do not stack markers; the main markers are left alone.
		if (otherMarkers == null)
			otherMarkers = new HashMap<String, Marker>();
		else {
			Iterator<String> it = otherMarkers.keySet().iterator();
			while (it.hasNext()) {
				Marker m = otherMarkers.get(it.next());
				m.remove();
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
				// bg_index 6 makes redioB use the last icon of each list for nearby units.
				bundle.putInt("bg_index", 6);
				OverlayOptions ooA = new MarkerOptions().position(llA)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_mark_pt))
						.draggable(true).extraInfo(bundle);
				Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
				String key = "2" + i;
				otherMarkers.put(key, marker);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 加减地图
	 */
	private void ZoomChange(boolean zoomIn) {
		// Steps one level from the current zoom within the map's min and max checks, e.g. 15.3
		// becomes 16.3 when zooming in.
		zoomLevel = mBaiduMap.getMapStatus().zoom;
		Mlog.d("zoom:" + zoomLevel);

		if (zoomIn) {
			if (zoomLevel < mBaiduMap.getMaxZoomLevel()) {
				zoomLevel++;
			}
		} else if (zoomLevel > mBaiduMap.getMinZoomLevel()) {
			zoomLevel--;
		}
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
		mBaiduMap.animateMapStatus(u);

	}

	private void DingWei() {
		// Before the first position there is no user to show.
		if (mLatLng == null) {
			return;
		}
		// Without a selected marker it centers on the user at zoom 16 or more; with one it frames
		// both the marker and the user.
		if (nowMarker == null) {
			zoomLevel = mBaiduMap.getMapStatus().zoom;
			if (zoomLevel < 16)
				zoomLevel = 16f;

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

	private void showPopupWindow() {
		// Window and list adapter are built only on the first open, so the menu entries are read
		// from mTyinfos just once.
		if (mPopupWindow == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mMenuView = mLayoutInflater.inflate(
					R.layout.daolan_popup_type, null);
			mTypeListView = (ListView) mMenuView
					.findViewById(R.id.list_place_view);
			mPopupWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (mTypeAdapter == null)
				initInfos();
		}
		// 设置允许在外点击消失
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置外部可点击
		mPopupWindow.setOutsideTouchable(true);
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		// 获取xoff 居中显示
		int xpos = wm.getDefaultDisplay().getWidth() / 2
				- CCM_Dip_Px.dip2px(mContext, 180) / 2;
		// xoff,yoff基于anchor的左下角进行偏移。
		mPopupWindow.showAsDropDown(rl_map, xpos, 0
				- CCM_Dip_Px.dip2px(mContext, 10));
	}

	/**
	 * 加载PopupWindow信息
	 */
	private void initInfos() {
		mTypeAdapter = new TypeAdapter(mContext);
		mTypeListView.setAdapter(mTypeAdapter);
	}

	/**
	 * 隐藏
	 */
	private void dismissWindow2() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * 属性Adapter
	 *
	 */
	private class TypeAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<MenuInfo> mInfos;

		public TypeAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			mInfos = new ArrayList<MenuInfo>();
			addInfos();
		}

		// 只保留分类为1的菜单项
		private void addInfos() {
			for (int i = 0; i < mTyinfos.size(); i++) {
				if(mTyinfos.get(i).getCategoryId() == 1)
				mInfos.add(mTyinfos.get(i));
			}
		}

		public int getCount() {
			return mInfos.size();
		}

		public Object getItem(int position) {
			return mInfos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows reuse convertView through the ViewHolder, and the click listener is set on every
		 * bind so it captures the current position's entry.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.daolan_item_popup, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.item_popup);
				convertView.setTag(holder);
			}
			final MenuInfo bean = mInfos.get(position);
			holder.text.setText(bean.getTitle());

			holder.text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Switching category clears both marker sets with mBaiduMap.clear and reruns
					// the first query; later nearby queries also use the new id and isTag false,
					// since the listener reads these fields.
					title = bean.getTitle();
					tv_map_title.setText(title);
					dismissWindow2();
					id = bean.getId();
					Infos.clear();
					mBaiduMap.clear();
					mAdapter.notifyDataSetChanged();
					isTag = false;
					new ListTask(
							isTag,
							id,
							"distance",
							20,
							1,
							0,
							LocationInfo.getInstance().getLat(),
							LocationInfo.getInstance().getLng(), null, if1).execute();
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView text;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_enter_left,
				R.anim.activity_exit_right);
	}

	/**
	 * 内容 adapter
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

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each row is inflated fresh, and its listeners read mInfos at click time by the
			// captured position.
			View view = inflater.inflate(R.layout.daolan_item_map, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_dianzan = (TextView) view
					.findViewById(R.id.tv_dianzan);
			LinearLayout ll_detail = (LinearLayout) view
					.findViewById(R.id.ll_detail);
			LinearLayout ll_daohang = (LinearLayout) view
					.findViewById(R.id.ll_daohang);

			tv_name.setText(mInfos.get(position).getUnit_name());
			tv_dianzan.setText(mInfos.get(position).getSaygood());

			ll_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unit type "1" opens LianShuJQActivity, any other type UnitDetailActivity,
					// both given the unit id and name; the name text below does the same.
					if(mInfos.get(position).getUnit_type().equals("1")){
						Intent intent = new Intent(mContext, LianShuJQActivity.class);
						intent.putExtra("id", mInfos.get(position).getUnit_id());
						intent.putExtra("title", mInfos.get(position).getUnit_name());
						startActivity(intent);
						overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_yuandian);
					}
					else{
						Intent intent = new Intent(mContext, UnitDetailActivity.class);
						intent.putExtra("id", mInfos.get(position).getUnit_id());
						intent.putExtra("title", mInfos.get(position).getUnit_name());
						startActivity(intent);
						overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_yuandian);
					}
					
				}
			});
			tv_name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(mInfos.get(position).getUnit_type().equals("1")){
						Intent intent = new Intent(mContext, LianShuJQActivity.class);
						intent.putExtra("id", mInfos.get(position).getUnit_id());
						intent.putExtra("title", mInfos.get(position).getUnit_name());
						startActivity(intent);
						overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_yuandian);
					}
					else{
						Intent intent = new Intent(mContext, UnitDetailActivity.class);
						intent.putExtra("id", mInfos.get(position).getUnit_id());
						intent.putExtra("title", mInfos.get(position).getUnit_name());
						startActivity(intent);
						overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_yuandian);
					}
					
				}
			});
			ll_daohang.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The chosen app gets the unit's name; tag 2 passes the stored coordinates as
					// parsed, tag 1 first passes them through BaiDuLatLng.bToG and parses the two
					// returned strings.
					otherMap.selectDialog(new OtherMap.MapIf() {

						@Override
						public void selectMap(int tag){
							String name = mInfos.get(position).getUnit_name();
							// 2: 百度地图
							if(tag == 2){
								double mlat = Double.parseDouble(mInfos.get(position).getLatitude());
								double mlng = Double.parseDouble(mInfos.get(position).getLongitude());
								otherMap.startBaiduMap(mlat, mlng, name);
							}
							// 1: 高德地图
							if(tag == 1){
								String[] latlans = new BaiDuLatLng().bToG(mInfos.get(position).getLatitude(), mInfos.get(position).getLongitude());
								double mlat = Double.parseDouble(latlans[0]);
								double mlng = Double.parseDouble(latlans[1]);
								otherMap.startGaoDeMap(mlat, mlng, name);
							}
						}
					});
				}
			});
			return view;
		}

	}
}

/*
 * Shows a list of units, passed in the starting intent, as markers on a Baidu map, with a
 * swipeable card strip at the bottom that stays in step with the selected marker. Tapping a marker
 * shows the strip and selects that unit's card. The strip's selection callback then highlights the
 * matching marker and pans to it. Tapping empty map hides the strip and clears the highlight.
 * Location updates come in through a registered broadcast receiver, and hasGPS stores the latest
 * position for the locate button, which centers on the user or frames user and selected marker
 * together.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dralaro.cai_lib.tolls.CCM_Delay;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.cai_lib.views.MaxGallery;
import com.dralaro.services.LoctionUpdate2Receiver;
import com.dralaro.style.StyleAnimActivity;
import com.dralaro.tolls.BaiDuLatLng;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.Values;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapXCActivity extends StyleAnimActivity {

	private String title;
	/**
	 * Intent extra keys: TITLE holds the map title string, INFO holds a serializable List of
	 * UnitDetailInfo that drives both the markers and the card strip.
	 */
	public final static String TITLE = "title";
	public final static String INFO = "info";

	MapView mMapView = null;
	private MaxGallery gy_data;
	private LinearLayout ll_bottom;
	private View mDetail;
	/**
	 * bdLists and bdLists_b are parallel: the same "bg_index" picks a unit's normal icon from one
	 * and its highlighted icon from the other, so both lists must keep the same order and length.
	 */
	private List<BitmapDescriptor> bdLists;
	private List<BitmapDescriptor> bdLists_b;
	private MapAdapter mAdapter;
	/**
	 * True while the card strip is treated as hidden; onMarker, the map click listener, menuVib
	 * and menuGone all read or flip it, and it starts true even though findView attaches the strip
	 * once.
	 */
	private boolean menuTag = true;
	private float zoomLevel;

	private TextView fangda;
	private TextView suoxiao;
	private TextView dingwei;
	/**
	 * Marker currently shown with its highlighted icon, or null; redioB keeps it in step, and
	 * DingWei uses it to decide between centering and framing.
	 */
	private Marker nowMarker;
	/**
	 * Markers keyed by the "type" extra concatenated with the unit's list index, e.g. "13" for
	 * index 3; filled by putOverlay and looked up by the gallery listener.
	 */
	private HashMap<String, Marker> markers;
	private LatLngBounds.Builder builder;
	private Context mContext;
	private RelativeLayout rl_map;

	private LoctionUpdate2Receiver loctionUpdateReceiver;
	/**
	 * Last user position from hasGPS; stays null until the first location arrives, which makes
	 * DingWei a no-op.
	 */
	private LatLng mLatLng;
	/**
	 * "type" extra of the last clicked marker, used as the key prefix when the gallery selection
	 * is mapped back to a marker.
	 */
	private int type;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_map_l;
	}

	// Normal marker icons, indexed by "bg_index"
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

	// Highlighted marker icons, indexed by "bg_index"
	private void setBD_b() {
		bdLists_b = new ArrayList<BitmapDescriptor>();
		bdLists_b.add(BitmapDescriptorFactory
				.fromResource(R.drawable.biao_b_01));
		bdLists_b.add(BitmapDescriptorFactory
				.fromResource(R.drawable.biao_b_02));
		bdLists_b.add(BitmapDescriptorFactory
				.fromResource(R.drawable.biao_b_03));
		bdLists_b.add(BitmapDescriptorFactory
				.fromResource(R.drawable.biao_b_04));
		bdLists_b.add(BitmapDescriptorFactory
				.fromResource(R.drawable.biao_b_05));
		bdLists_b.add(BitmapDescriptorFactory
				.fromResource(R.drawable.biao_b_06));
		bdLists_b.add(BitmapDescriptorFactory
				.fromResource(R.drawable.sendtocar_balloon));
	}

	private TextView tv_map_title;
	private ImageButton ib_map_back;
	private ImageView iv_map_title;

	@Override
	public void findView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		rl_map = (RelativeLayout) findViewById(R.id.rl_map);
		ib_map_back = (ImageButton) findViewById(R.id.ib_map_back);
		ib_map_back.setOnClickListener(this);
		tv_map_title = (TextView) findViewById(R.id.tv_map_title);
		tv_map_title.setOnClickListener(this);
		iv_map_title = (ImageView) findViewById(R.id.iv_map_title);
		iv_map_title.setVisibility(View.GONE);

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

	private List<UnitDetailInfo> Infos;
	LocationClient mLocClient;
	boolean isFirstLoc = true;
	BitmapDescriptor mCurrentMarker;
	BaiduMap mBaiduMap;

	@Override
	public void init() {
		mContext = this;
		title = getIntent().getStringExtra(TITLE);
		Infos = (List<UnitDetailInfo>) getIntent().getSerializableExtra(INFO);
		tv_map_title.setText(title);

		register();
		setBD_a();
		setBD_b();
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		// When DS_LAT is nonzero the map opens on DS_LAT/DS_LNG at zoom 10, before putOverlay
		// later animates to the bounds of all markers.
		if (Values.DS_LAT != 0) {
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(
					Values.DS_LAT, Values.DS_LNG), 10);
			mBaiduMap.setMapStatus(u);
		}
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						MyLocationConfiguration.LocationMode.NORMAL, false, BitmapDescriptorFactory
								.fromResource(R.drawable.me01_map)));

		mAdapter = new MapAdapter(mContext, Infos);

		// The gallery only gets its adapter in onMarker, so this fires after a marker click has
		// set type; a position whose marker was skipped in putOverlay yields null, and redioB then
		// just clears the old highlight.
		gy_data.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				String key = type + "" + position;
				redioB(markers.get(key), nowMarker);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				Mlog.d("该点以显示");

				onMarker(marker);
				return true;
			}
		});

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng latLng) {
				if (!menuTag) {
					menuVib();
					redioB(null, nowMarker);
				}

			}
		});

		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus status) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// Kept in step with gestures, though redioB, ZoomChange and DingWei re-read the
				// current zoom before using it.
				zoomLevel = status.zoom;
			}

			@Override
			public void onMapStatusChange(MapStatus status) {

			}
		});

		new CCM_Delay(300, new CCM_Delay.DelayIF() {

			@Override
			public void operate() {
				putOverlay();
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_map_back:
			finish();
			overridePendingTransition(R.anim.activity_enter_left,
					R.anim.activity_exit_right);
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
		}

	}

	/**
	 * Detaches every view from the bottom container, the strip included, and records the strip as
	 * hidden.
	 */
	private void menuVib() {
		ll_bottom.removeAllViews();
		menuTag = true;
	}

	/**
	 * removeAllViews first so the strip is never added twice, then re-adds it and records it as
	 * shown.
	 */
	private void menuGone() {
		ll_bottom.removeAllViews();
		ll_bottom.addView(mDetail);
		menuTag = false;
	}

	/**
	 * Listens for Values.IF_LOC_UPDATE_MAP broadcasts; unRegister in onDestroy undoes this, and
	 * its null check covers a destroy before init ran.
	 */
	private void register() {
		loctionUpdateReceiver = new LoctionUpdate2Receiver(this);
		IntentFilter locUpdateFilter = new IntentFilter(
				Values.IF_LOC_UPDATE_MAP);
		registerReceiver(loctionUpdateReceiver, locUpdateFilter);
	}

	private void unRegister() {
		if (loctionUpdateReceiver != null) {
			unregisterReceiver(loctionUpdateReceiver);
		}
	}

	@Override
	public void hasGPS() {
		MyLocationData locData = new MyLocationData.Builder().direction(100)
				.latitude(LocationInfo.getInstance().getLat())
				.longitude(LocationInfo.getInstance().getLng()).build();
		mBaiduMap.setMyLocationData(locData);
		mLatLng = new LatLng(locData.latitude, locData.longitude);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration done in init via register(), and releases the map.
		unRegister();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
	}

	/**
	 * Reads the "type" and "id" extras that putOverlay stored on the marker; id is the unit's list
	 * index and so also the gallery position. Highlighting and panning come from the gallery's
	 * selection listener that follows setSelection, not from this method.
	 */
	private void onMarker(Marker marker) {
		type = marker.getExtraInfo().getInt("type");
		int id = marker.getExtraInfo().getInt("id");

		if (menuTag)
			menuGone();
		gy_data.setAdapter(mAdapter);
		gy_data.setSelection(id);

	}

	/**
	 * Restores the old marker's normal icon before highlighting the new one, so when both are the
	 * same marker it ends highlighted. The zoom is raised to at least 16 but never lowered: at
	 * zoom 12 it animates to 16, at zoom 18 it stays 18. A null newMarker only clears the
	 * selection.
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
			if (zoomLevel < 16f) {
				zoomLevel = 16f;
			}
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
					newMarker.getPosition(), zoomLevel);
			mBaiduMap.animateMapStatus(u);
		} else {
			nowMarker = null;
		}

	}

	private void putOverlay() {
		// Rebuilds markers and the bounds builder from scratch; each unit's index i becomes its
		// "id" extra and its key "1"+i, and the "type" extra is always 1 here.
		markers = new HashMap<String, Marker>();
		builder = new LatLngBounds.Builder();
		for (int i = 0; i < Infos.size(); i++) {
			UnitDetailInfo xxi = Infos.get(i);
			try {
				// A latitude or longitude that is missing or not a number throws here; the catch
				// skips that unit, so it gets no marker and does not count toward the bounds.
				double mlat = Double.parseDouble(xxi.getLatitude());
				double mlng = Double.parseDouble(xxi.getLongitude());
				LatLng llA = new LatLng(mlat, mlng);
				builder.include(llA);

				String type = xxi.getUnit_type();

				BitmapDescriptor bitmapDescriptor;
				Bundle bundle = new Bundle();
				bundle.putInt("id", i);
				bundle.putInt("type", 1);
				// Unit types "1" to "6" map to bg_index 0 to 5; any other type reuses index 5, so
				// the seventh icon in each list is never picked here.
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

				OverlayOptions ooA = new MarkerOptions().position(llA)
						.icon(bitmapDescriptor).draggable(true).extraInfo(bundle);
				Marker marker = (Marker) mBaiduMap.addOverlay(ooA);

				String key = "1" + i;
				markers.put(key, marker);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Animates to a view fitting every point added to the builder, i.e. all units whose
		// coordinates parsed.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder
				.build());
		mBaiduMap.animateMapStatus(u);

	}

	/**
	 * Steps the current zoom by one level unless it is already at or past the map's limit, e.g.
	 * 15.5 becomes 16.5 when zooming in.
	 */
	private void ZoomChange(boolean zoomIn) {
		zoomLevel = mBaiduMap.getMapStatus().zoom;
		Mlog.d("zoom:" + zoomLevel);
		if (zoomIn) {
			if (zoomLevel < mBaiduMap.getMaxZoomLevel())
				zoomLevel += 1;

		} else {
			if (zoomLevel > mBaiduMap.getMinZoomLevel())
				zoomLevel -= 1;
		}
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
		mBaiduMap.animateMapStatus(u);
	}

	private void DingWei() {
		// With no selected marker, this centers on the user at zoom 16 or closer. With a marker
		// selected, it frames both the marker and the user. Before the first position it does
		// nothing.
		if (mLatLng == null) {
			return;
		}
		if (nowMarker == null) {
			zoomLevel = mBaiduMap.getMapStatus().zoom;
			if (zoomLevel < 16f) {
				zoomLevel = 16f;
			}
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(mLatLng,
					zoomLevel);
			mBaiduMap.animateMapStatus(u);
		} else {

			// A local builder, separate from the field that putOverlay fills, so framing user and
			// marker leaves the all-markers bounds untouched.
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(nowMarker.getPosition());
			builder.include(mLatLng);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder
					.build());
			mBaiduMap.animateMapStatus(u);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_enter_left,
				R.anim.activity_exit_right);
	}

	/**
	 * Card strip adapter over the same list as the markers, so card position and marker "id" refer
	 * to the same unit; getItem and getItemId are unused stubs returning null and 0.
	 */
	public class MapAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<UnitDetailInfo> mInfos;

		public MapAdapter(Context context, List<UnitDetailInfo> mInfos) {
			inflater = LayoutInflater.from(context);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new card is inflated on every call and convertView is ignored, and the click
			// listeners capture position to reach the unit.
			View view = inflater.inflate(R.layout.daolan_item_map, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_dianzan = (TextView) view.findViewById(R.id.tv_dianzan);
			LinearLayout ll_detail = (LinearLayout) view
					.findViewById(R.id.ll_detail);
			LinearLayout ll_daohang = (LinearLayout) view
					.findViewById(R.id.ll_daohang);

			tv_name.setText(mInfos.get(position).getUnit_name());
			tv_dianzan.setText(mInfos.get(position).getSaygood());

			// Units of type "1" open LianShuJQActivity and all others UnitDetailActivity, each
			// with "id" and "title" extras; tapping the name below does the same.
			ll_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mInfos.get(position).getUnit_type().equals("1")){
						Intent intent = new Intent(mContext,LianShuJQActivity.class);
						intent.putExtra("id", mInfos.get(position).getUnit_id());
						intent.putExtra("title", mInfos.get(position).getUnit_name());
						startActivity(intent);
						overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_yuandian);
					}else {
						Intent intent = new Intent(mContext,UnitDetailActivity.class);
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
					if (mInfos.get(position).getUnit_type().equals("1")){
						Intent intent = new Intent(mContext,LianShuJQActivity.class);
						intent.putExtra("id", mInfos.get(position).getUnit_id());
						intent.putExtra("title", mInfos.get(position).getUnit_name());
						startActivity(intent);
						overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_yuandian);
					}else {
						Intent intent = new Intent(mContext,UnitDetailActivity.class);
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
					BaiDuLatLng bdll = new BaiDuLatLng();
					// The unit's stored coordinates go through BaiDuLatLng.bToG, and the returned
					// pair is used as latitude and longitude in a geo: URI, both as the point and
					// as the labelled query.
					String[] latlans = bdll.bToG(mInfos.get(position)
							.getLatitude(), mInfos.get(position).getLongitude());
					try {
						Uri mUri = Uri.parse("geo:" + latlans[0] + ","
								+ latlans[1] + "?q=" + latlans[0] + ","
								+ latlans[1] + "("+mInfos.get(position).getUnit_name()+")");

						Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
						startActivity(mIntent);
						overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_yuandian);
					} catch (Exception e) {
						// startActivity throws when no installed app handles the geo: intent.
						Toast.makeText(mContext, "您的手机尚未安装地图工具，建议您先安装地图软件", Toast.LENGTH_LONG).show();
					}

				}
			});
			return view;
		}
	}

}

package com.dralaro.smart_baotuquanhuadenghui;

import static com.dralaro.JobTestSupport.click;
import static com.dralaro.JobTestSupport.next;
import static com.dralaro.JobTestSupport.settle;
import static com.dralaro.JobTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.dralaro.services.LoctionService;
import com.dralaro.stubserver.StubData;
import com.dralaro.stubserver.StubServer;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.MenuInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.Values;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Issue 11, maps: the city map, a list's map, a place's map, and the user's position followed on them.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	@Rule
	public StubServer.Running server = new StubServer.Running();

	Application app;

	/** The city 济南 as its home (MainActivity) left the globals, the user at 趵突泉公园. */
	@Before
	public void inJinan() {
		app = RuntimeEnvironment.getApplication();
		Values.APPKEY = "baotuquanhuadenghui";
		Values.DS = "jinan";
		Values.DS_ID = "2";
		Values.DS_LAT = 36.6683;
		Values.DS_LNG = 117.0206;
		LocationInfo.getInstance().setLocation(new BDLocation(36.6612, 117.0163));
	}

	static ArrayList<MenuInfo> menus() {
		ArrayList<MenuInfo> l = new ArrayList<MenuInfo>();
		for (JsonObject m : StubData.findAll("menus", "ds", "jinan")) {
			l.add(new Gson().fromJson(m, MenuInfo.class));
		}
		return l;
	}

	/** A copy of a place under a new id and name, with the latitude given. */
	static void place(String from, String id, String name, String latitude) {
		JsonObject u = StubData.find("units", "unit_id", from).deepCopy();
		u.addProperty("unit_id", id);
		u.addProperty("unit_name", name);
		u.addProperty("latitude", latitude);
		StubData.table("units").add(u);
	}

	static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapView)).getMap();
	}

	/** The marker of a place: the one at its position. */
	static Marker marker(BaiduMap map, double lat, double lng) {
		for (Marker m : map.getMarkers()) {
			if (m.getPosition().latitude == lat && m.getPosition().longitude == lng) {
				return m;
			}
		}
		throw new AssertionError("no marker at " + lat + "," + lng);
	}

	/** The user taps a marker; the card it opens at the bottom (the gallery's selected row). */
	static View tap(Activity a, Marker m) throws Exception {
		assertTrue(map(a).performMarkerClick(m));
		settle();
		return ((Gallery) a.findViewById(R.id.gy_main_detail)).getSelectedView();
	}

	static String name(View card) {
		return ((TextView) card.findViewById(R.id.tv_name)).getText().toString();
	}

	/** The user drags (and zooms) the map to this spot. */
	static void move(BaiduMap map, double lat, double lng, float zoom) throws Exception {
		map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
		settle();
	}

	static Intent started(Activity a, Class<?> type) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void cityMapShowsAMenusPlacesOpensThemAndReloadsAroundTheMovedMap() throws Exception {
		place("207", "210", "无坐标宾馆", ""); // a place without coordinates: listed, but gets no marker
		// the city home's map button (MainActivity)
		Intent i = new Intent(app, MapMActivity.class).putExtra("title", "济南").putExtra("id", "2")
				.putExtra("menu", menus()).putExtra("animType", 7);
		MapMActivity a = Robolectric.buildActivity(MapMActivity.class, i).setup().get();
		settle();
		BaiduMap map = map(a);
		assertEquals("济南", ((TextView) a.findViewById(R.id.tv_map_title)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_menu5).getVisibility());
		// every place of the city, nearest the user first, fitted into the view
		assertEquals(9, map.getMarkers().size());
		assertEquals(36.6612, map.getMarkers().get(0).getPosition().latitude, 0);
		assertTrue(map.getMapStatus().zoom > 13 && map.getMapStatus().zoom < 15);

		// a restaurant's marker: highlighted, its card opens its detail
		Marker food = marker(map, 36.6650, 117.0210);
		View card = tap(a, food);
		assertEquals("超意兴把子肉", name(card));
		assertEquals(R.drawable.biao_b_02, food.getIcon().getResourceId());
		assertEquals(16, map.getMapStatus().zoom, 0);
		card.findViewById(R.id.ll_detail).performClick();
		assertEquals("205", started(a, UnitDetailActivity.class).getStringExtra("id"));
		// a sight's card opens its scenic-area page; a tap on the map closes the card
		Marker lake = marker(map, 36.6745, 117.0230);
		card = tap(a, lake);
		assertEquals(R.drawable.biao_aa_02, food.getIcon().getResourceId());
		card.findViewById(R.id.tv_name).performClick();
		assertEquals("大明湖", started(a, LianShuJQActivity.class).getStringExtra("title"));
		map.performMapClick(new LatLng(36.66, 117.02));
		assertNull(a.findViewById(R.id.gy_main_detail));
		assertEquals(R.drawable.biao_aa_01, lake.getIcon().getResourceId());

		// the menu 美食: only its two places
		click(a, R.id.iv_menu2);
		settle();
		assertEquals(2, map.getMarkers().size());
		// moved away to 千佛山 nothing of the menu is near; moved to the restaurant it shows there as well
		move(map, 36.6380, 117.0360, 16);
		assertEquals(2, map.getMarkers().size());
		move(map, 36.6650, 117.0210, 16);
		assertEquals(3, map.getMarkers().size());
		Marker near = map.getMarkers().get(2);
		assertEquals(2, near.getExtraInfo().getInt("type"));
		assertEquals("超意兴把子肉", name(tap(a, near)));
	}

	@Test
	public void listMapOpensItsPlacesSwitchesTypeRoutesOutAndGoesBack() throws Exception {
		// the list 景点's map button (UnitListActivity)
		Intent i = new Intent(app, MapLActivity.class).putExtra("id", 1).putExtra("isTag", false)
				.putExtra("title", "景点").putExtra("menu", menus());
		MapLActivity a = Robolectric.buildActivity(MapLActivity.class, i).setup().get();
		settle();
		BaiduMap map = map(a);
		assertEquals(4, map.getMarkers().size());
		View card = tap(a, marker(map, 36.6670, 117.0240));
		assertEquals("芙蓉街", name(card));
		card.findViewById(R.id.ll_detail).performClick();
		assertEquals("204", started(a, LianShuJQActivity.class).getStringExtra("id"));

		// the title's pop-up: the menus of category 1; 美食's places, a card opening the detail
		click(a, R.id.tv_map_title);
		ListView types = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list_place_view);
		assertEquals(5, types.getAdapter().getCount());
		types.getAdapter().getView(1, null, types).findViewById(R.id.item_popup).performClick();
		settle();
		assertEquals("美食", ((TextView) a.findViewById(R.id.tv_map_title)).getText().toString());
		assertEquals(2, map.getMarkers().size());
		card = tap(a, marker(map, 36.6588, 117.0125));
		card.findViewById(R.id.tv_name).performClick();
		assertEquals("草包包子铺", started(a, UnitDetailActivity.class).getStringExtra("title"));

		// the route out to 高德地图: refused while it is not installed, then opened at the place (GCJ-02)
		card.findViewById(R.id.ll_daohang).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		assertEquals("您的手机尚未安装高德地图", toast());
		assertNull(shadowOf(a).getNextStartedActivity());
		ComponentName amap = new ComponentName("com.autonavi.minimap", "com.autonavi.map.activity.NewMapActivity");
		IntentFilter route = new IntentFilter(Intent.ACTION_VIEW);
		route.addCategory(Intent.CATEGORY_DEFAULT);
		route.addDataScheme("androidamap");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(amap);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(amap, route);
		card.findViewById(R.id.ll_daohang).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		android.net.Uri uri = shadowOf(a).getNextStartedActivity().getData();
		assertEquals("草包包子铺", uri.getQueryParameter("dname"));
		assertEquals(36.6588 - 0.0063, Double.parseDouble(uri.getQueryParameter("dlat")), 0.0005);
		assertEquals(117.0125 - 0.0065, Double.parseDouble(uri.getQueryParameter("dlon")), 0.0005);

		click(a, R.id.ib_map_back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void placeMapShowsThePlaceAndTheUserUnlessThePlaceHasNoCoordinates() throws Exception {
		place("205", "299", "无坐标小馆", ""); // a place without coordinates: its detail offers no map
		UnitDetailActivity detail = Robolectric.buildActivity(UnitDetailActivity.class,
				new Intent(app, UnitDetailActivity.class).putExtra("id", "299").putExtra("title", "无坐标小馆")).setup().get();
		settle();
		click(detail, R.id.rl_detail_dizhi);
		assertEquals("没有坐标信息", toast());
		assertNull(shadowOf(detail).getNextStartedActivity());

		detail = Robolectric.buildActivity(UnitDetailActivity.class,
				new Intent(app, UnitDetailActivity.class).putExtra("id", "205").putExtra("title", "超意兴把子肉")).setup().get();
		settle();
		click(detail, R.id.rl_detail_dizhi);
		MapDActivity a = next(detail, MapDActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		BaiduMap map = map(a);
		assertEquals("超意兴把子肉", ((TextView) a.findViewById(R.id.tv_map_title)).getText().toString());
		assertEquals(1, map.getMarkers().size());
		assertEquals(36.6650, map.getMapStatus().target.latitude, 1e-9);
		// the user's position arrives (at 趵突泉公园); with the place chosen, locating shows both
		a.sendBroadcast(new Intent(Values.IF_LOC_UPDATE_MAP));
		settle();
		assertEquals(117.0163, map.getLocationData().longitude, 0);
		assertEquals("超意兴把子肉", name(tap(a, map.getMarkers().get(0))));
		click(a, R.id.dingwei);
		settle();
		MapStatus s = map.getMapStatus();
		assertEquals((36.6650 + 36.6612) / 2, s.target.latitude, 1e-9);
		assertTrue(s.bound.southwest.longitude <= 117.0163 + 1e-6 && s.bound.northeast.longitude >= 117.0210 - 1e-6);
	}

	@Test
	public void mapsFollowTheDevicesPositionAndListFromIt() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(location(36.6745, 117.0230)); // at 大明湖
		Intent i = new Intent(app, MapMActivity.class).putExtra("title", "济南").putExtra("id", "2")
				.putExtra("menu", menus());
		MapMActivity a = Robolectric.buildActivity(MapMActivity.class, i).setup().get();
		settle();
		BaiduMap map = map(a);
		assertNull(map.getLocationData());

		// the service that the start screen starts reports the fix; the map shows it and moves there
		LoctionService service = Robolectric.buildService(LoctionService.class).create().startCommand(0, 1).get();
		settle();
		assertEquals(36.6745, LocationInfo.getInstance().getLat(), 0);
		assertEquals(36.6745, map.getLocationData().latitude, 0);
		click(a, R.id.dingwei);
		settle();
		MapStatus s = map.getMapStatus();
		assertEquals(36.6745, s.target.latitude, 1e-9);
		assertTrue(s.zoom >= 16);

		// the user walks to 千佛山: two seconds later the map follows, and a menu lists from there
		shadowOf(lm).simulateLocation(location(36.6380, 117.0360));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(36.6380, map.getLocationData().latitude, 0);
		// a report without a position keeps the last one
		service.myListener.onReceiveLocation(null);
		settle();
		assertEquals(36.6380, map.getLocationData().latitude, 0);
		click(a, R.id.iv_menu1);
		settle();
		assertEquals(36.6380, map.getMarkers().get(0).getPosition().latitude, 0);
	}

	@Test
	public void mapsLocateNothingBeforeThePositionArrivesAndLetGoOfTheMapWhenClosed() throws Exception {
		Values.DS_LAT = 0; // a city without a stored centre: its map starts where the SDK puts it
		Intent i = new Intent(app, MapMActivity.class).putExtra("title", "济南").putExtra("id", "2")
				.putExtra("menu", menus());
		ActivityController<MapMActivity> city = Robolectric.buildActivity(MapMActivity.class, i).setup();
		settle();
		assertEquals(9, map(city.get()).getMarkers().size());
		move(map(city.get()), 36.6650, 117.0210, 16); // dragged in: the places around are listed
		assertTrue(map(city.get()).getMarkers().size() > 9);
		locateBeforeThePosition(city);

		i = new Intent(app, MapLActivity.class).putExtra("id", 1).putExtra("isTag", false)
				.putExtra("title", "景点").putExtra("menu", menus());
		ActivityController<MapLActivity> list = Robolectric.buildActivity(MapLActivity.class, i).setup();
		settle();
		locateBeforeThePosition(list);

		JsonObject food = StubData.find("units", "unit_id", "205").deepCopy();
		food.remove("created");
		UnitDetailInfo info = new Gson().fromJson(food, UnitDetailInfo.class);
		ActivityController<MapDActivity> place = Robolectric.buildActivity(MapDActivity.class,
				new Intent(app, MapDActivity.class).putExtra(MapXCActivity.INFO, info)).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		locateBeforeThePosition(place);
	}

	/** With a place chosen and no position yet, 定位 leaves the map on the place; closed, the map is let go. */
	static void locateBeforeThePosition(ActivityController<? extends Activity> c) throws Exception {
		BaiduMap map = map(c.get());
		Marker m = map.getMarkers().get(0);
		tap(c.get(), m);
		click(c.get(), R.id.dingwei);
		settle();
		assertEquals(m.getPosition().latitude, map.getMapStatus().target.latitude, 1e-9);
		c.destroy();
		assertTrue(map.getMarkers().isEmpty());
		assertFalse(map.isMyLocationEnabled());
	}

	static Location location(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}
}

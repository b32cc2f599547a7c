package com.dralaro.smart_baotuquanhuadenghui;

import static com.dralaro.JobTestSupport.click;
import static com.dralaro.JobTestSupport.next;
import static com.dralaro.JobTestSupport.settle;
import static com.dralaro.JobTestSupport.toast;
import static org.junit.Assert.assertEquals;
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
import android.widget.LinearLayout;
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
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Issue 11, maps: the city map, a list's map, a place's map, and the user's position followed on them.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	@Rule
	public StubServer.Running server = new StubServer.Running();

	static final Application app = RuntimeEnvironment.getApplication();

	/** The city 济南 as its home (MainActivity) left the globals, the user at 趵突泉公园. */
	@Before
	public void inJinan() {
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
		assertEquals(new LatLng(36.6612, 117.0163).latitude, map.getMarkers().get(0).getPosition().latitude, 0);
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
		card = tap(a, marker(map, 36.6745, 117.0230));
		assertEquals(R.drawable.biao_aa_02, food.getIcon().getResourceId());
		card.findViewById(R.id.tv_name).performClick();
		assertEquals("大明湖", started(a, LianShuJQActivity.class).getStringExtra("title"));
		map.performMapClick(new LatLng(36.66, 117.02));
		assertTrue(((LinearLayout) a.findViewById(R.id.ll_bm)).getChildAt(0).findViewById(R.id.gy_main_detail) == null);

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
}

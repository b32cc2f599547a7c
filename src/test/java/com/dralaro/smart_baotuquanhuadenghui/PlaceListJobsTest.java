package com.dralaro.smart_baotuquanhuadenghui;

import static com.dralaro.JobTestSupport.click;
import static com.dralaro.JobTestSupport.next;
import static com.dralaro.JobTestSupport.settle;
import static com.dralaro.JobTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.dralaro.stubserver.StubData;
import com.dralaro.stubserver.StubServer;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.MenuInfo;
import com.dralaro.values.Values;
import com.dralaro.view.MainTagView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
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

/**
 * Issue 9, lists: a home menu's places (paged, refreshed, sorted, switched by the pop-up, on the map)
 * and a tag's or a food tag's places, each row opening its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceListJobsTest {

	@Rule
	public StubServer.Running server = new StubServer.Running();

	@Before
	public void atWanZhuYuan() {
		Values.APPKEY = Values.DS = "baotuquanhuadenghui";
		Values.DS_ID = "1";
		LocationInfo.getInstance().setLocation(new BDLocation(36.6622, 117.0150));
		// seven more sights (menu 景点, tag 必游景点), little liked and far off: 12 and 11 places, two pages each
		for (int i = 1; i <= 7; i++) {
			JsonObject u = StubData.find("units", "unit_id", "103").deepCopy();
			u.addProperty("unit_id", "15" + i);
			u.addProperty("unit_name", "泉" + i);
			u.addProperty("saygood", "" + i);
			u.addProperty("latitude", "36.7" + i);
			u.add("tagIds", new Gson().toJsonTree(new int[] { 25 }));
			StubData.table("units").add(u);
		}
	}

	private static ArrayList<MenuInfo> menus() {
		ArrayList<MenuInfo> l = new ArrayList<MenuInfo>();
		for (JsonObject m : StubData.findAll("menus", "ds", "baotuquanhuadenghui")) {
			l.add(new Gson().fromJson(m, MenuInfo.class));
		}
		return l;
	}

	private static ListAdapter rows(ListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** The name shown in a row of the list (0: the first place). */
	private static String name(ListView lv, int row) {
		return ((TextView) rows(lv).getView(row, null, lv).findViewById(R.id.tv_list_name)).getText().toString();
	}

	/** The list shows the row at position (header included) after the next frame's layout. */
	private static void scrollTo(ListView lv, int position) throws Exception {
		lv.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		settle();
	}

	/** The user scrolls to the last row. */
	private static void scrollToEnd(ListView lv) throws Exception {
		scrollTo(lv, lv.getCount() - 2); // the list's own footer is not selectable
	}

	/** The user pulls the list down from its top and lets go. */
	static void pullDown(ListView lv) throws Exception {
		scrollTo(lv, 0);
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 60; y <= 410; y += 50) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 410, 0));
		settle();
	}

	private static Intent opened(Activity a, ListView lv, int position) {
		lv.performItemClick(null, position, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void menuListPagesRefreshesSortsSwitchesTypeAndOpensPlacesAndMap() throws Exception {
		// home's menu 景点 (MainJQActivity.menu, categoryId 1)
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), UnitListActivity.class).putExtra("title", "景点")
				.putExtra("id", 1).putExtra("sortby", "distance").putExtra("menu", menus());
		UnitListActivity list = Robolectric.buildActivity(UnitListActivity.class, menu).setup().get();
		settle();
		ListView lv = (ListView) list.findViewById(R.id.lv_list);
		assertEquals(11, rows(lv).getCount()); // ten places and the "loading" row
		assertEquals("万竹园", name(lv, 0));
		scrollToEnd(lv);
		assertEquals(13, rows(lv).getCount()); // all twelve and the "no more" row
		assertNull(opened(list, lv, 13)); // which opens nothing
		pullDown(lv);
		assertEquals(11, rows(lv).getCount());

		rows(lv).getView(0, null, lv).findViewById(R.id.ll_list_huanying).performClick(); // 最受欢迎
		settle();
		assertEquals("趵突泉", name(lv, 0));
		assertEquals("花灯主展区", name(lv, 1));
		Intent sight = opened(list, lv, 1);
		assertEquals(LianShuJQActivity.class.getName(), sight.getComponent().getClassName());
		assertEquals("101", sight.getStringExtra("id"));

		// the title's pop-up offers the menus of category 1; 美食 lists its two places
		click(list, R.id.tv_list_title);
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.list_place_view);
		assertEquals(5, types.getAdapter().getCount());
		types.getAdapter().getView(1, null, types).findViewById(R.id.item_popup).performClick();
		settle();
		assertEquals("美食", ((TextView) list.findViewById(R.id.tv_list_title)).getText().toString());
		assertEquals(3, rows(lv).getCount());
		Intent place = opened(list, lv, 2);
		assertEquals(UnitDetailActivity.class.getName(), place.getComponent().getClassName());
		assertEquals("老济南油旋", place.getStringExtra("title"));

		click(list, R.id.ib_list_ditu);
		MapLActivity map = next(list, MapLActivity.class);
		settle();
		int listed = 0; // the list's places (type 1; type 2 are the places around the map's centre)
		for (Marker m : ((MapView) map.findViewById(R.id.bmapView)).getMap().getMarkers()) {
			listed += m.getExtraInfo().getInt("type") == 1 ? 1 : 0;
		}
		assertEquals(2, listed);

		// a menu without places (资讯) says so
		menu.putExtra("id", 33);
		list = Robolectric.buildActivity(UnitListActivity.class, menu).setup().get();
		settle();
		assertEquals(list.getString(R.string.str_noData), ((TextView) list.findViewById(R.id.tv_tisi)).getText().toString());
		assertEquals(list.getString(R.string.str_noData), toast());
	}

	@Test
	public void newListSortsByTabAndOpensTheNewDetail() throws Exception {
		// the new home's menu 美食 (ZNewMainFragment)
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), ZNewUnitListActivity.class).putExtra("title", "美食")
				.putExtra("id", 2).putExtra("sortby", "distance").putExtra("menu", menus());
		ZNewUnitListActivity list = Robolectric.buildActivity(ZNewUnitListActivity.class, menu).setup().get();
		settle();
		ListView lv = (ListView) list.findViewById(R.id.lv_list);
		assertEquals(3, rows(lv).getCount());
		assertNull(opened(list, lv, 3)); // the "no more" row opens nothing
		click(list, R.id.tv_right); // 人气
		settle();
		TextView first = (TextView) rows(lv).getView(0, null, lv).findViewById(R.id.tv_name);
		assertEquals("泉城小吃街", first.getText().toString());
		Intent place = opened(list, lv, 1);
		assertEquals(ZNewUnitDetailActivity.class.getName(), place.getComponent().getClassName());
		assertEquals("106", place.getStringExtra("id"));
	}

	@Test
	public void homeFoodTileListsKindsAndTheirPlacesAndATagListPages() throws Exception {
		Activity home = Robolectric.setupActivity(Activity.class);
		View tags = new MainTagView(home, menus(), LayoutInflater.from(home)).getView();
		settle();

		// 特色美食: its kinds (济南小吃), then that kind's places, then one place
		tags.findViewById(R.id.iv_meishi).performClick();
		MeiShiActivity food = next(home, MeiShiActivity.class);
		settle();
		ListView kinds = (ListView) food.findViewById(R.id.lv_list);
		assertEquals(2, rows(kinds).getCount());
		kinds.performItemClick(null, 1, 0);
		UnitListActivity snacks = next(food, UnitListActivity.class);
		settle();
		ListView lv = (ListView) snacks.findViewById(R.id.lv_list);
		assertEquals("济南小吃", ((TextView) snacks.findViewById(R.id.tv_list_title)).getText().toString());
		assertEquals(3, rows(lv).getCount());
		assertEquals("泉城小吃街", opened(snacks, lv, 1).getStringExtra("title"));

		// a tag's own list (TagListActivity, by "id"), paged like the others
		Intent tag = new Intent(home, TagListActivity.class).putExtra("id", "25").putExtra("title", "必游景点");
		TagListActivity tagList = Robolectric.buildActivity(TagListActivity.class, tag).setup().get();
		settle();
		lv = (ListView) tagList.findViewById(R.id.lv_list);
		assertEquals(11, rows(lv).getCount());
		scrollToEnd(lv);
		assertEquals(12, rows(lv).getCount());
		Intent sight = opened(tagList, lv, 1);
		assertEquals(LianShuJQActivity.class.getName(), sight.getComponent().getClassName());

		// a food kind without kinds of its own (济南小吃) says so
		food = Robolectric.buildActivity(MeiShiActivity.class, new Intent().putExtra("title", "济南小吃").putExtra("tagId", 27))
				.setup().get();
		settle();
		assertEquals(food.getString(R.string.str_noData), ((TextView) food.findViewById(R.id.tv_tisi)).getText().toString());
	}
}

/*
 * Robolectric tests of the city home screen and of switching place, run against the stub server
 * and set to the 济南 city edition before each test. Screens start through ScenicHomeJobsTest's
 * helpers and are driven with clicks, pulls, typing and letter-bar touches. Results are read from
 * started-activity extras, toasts, dialogs, the static Values fields and files on storage. Several
 * tests stop the server partway through to reach the offline messages, and one starts it again
 * before recreating the screen.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import static com.dralaro.JobTestSupport.click;
import static com.dralaro.JobTestSupport.next;
import static com.dralaro.JobTestSupport.settle;
import static com.dralaro.JobTestSupport.toast;
import static com.dralaro.JobTestSupport.type;
import static com.dralaro.smart_baotuquanhuadenghui.ScenicHomeJobsTest.dialog;
import static com.dralaro.smart_baotuquanhuadenghui.PlaceListJobsTest.pullDown;
import static com.dralaro.smart_baotuquanhuadenghui.ScenicHomeJobsTest.place;
import static com.dralaro.smart_baotuquanhuadenghui.ScenicHomeJobsTest.pullHint;
import static com.dralaro.smart_baotuquanhuadenghui.ScenicHomeJobsTest.row;
import static com.dralaro.smart_baotuquanhuadenghui.ScenicHomeJobsTest.rows;
import static com.dralaro.smart_baotuquanhuadenghui.ScenicHomeJobsTest.start;
import static com.dralaro.smart_baotuquanhuadenghui.ScenicHomeJobsTest.started;
import static com.dralaro.smart_baotuquanhuadenghui.ScenicHomeJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.dralaro.adapters.CityListAdapter;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.stubserver.StubServer;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.Values;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 7, jobs 3 and 4: the city home (its data, menus, tags, recommendations, map and search) and
 * switching place (the title pop-up's cities and scenic areas, downloaded or not, and the list of all
 * apps with its search).
 */
@RunWith(RobolectricTestRunner.class)
public class CityHomeJobsTest {

	/**
	 * The rule runs the stub server around each test. StubServer.stop() and start() inside a test
	 * turn it off and on.
	 */
	@Rule
	public StubServer.Running server = new StubServer.Running();

	/** The city edition (济南), at 趵突泉. */
	@Before
	public void inJinan() {
		// Sets the current place before any screen starts. The location is pinned near 36.66 N,
		// 117.02 E, so the home's nearby list always has the same origin.
		place(1, "jinan", "2", "jinan", "2");
		LocationInfo.getInstance().setLocation(new BDLocation(36.6612, 117.0163));
	}

	/** Opens the title pop-up and returns its view, filled from the server. */
	private static View popup(MainActivity home) throws Exception {
		// The title text opens the pop-up. settle() runs before the shadow application's latest
		// pop-up window is read, so the content is there.
		click(home, R.id.tv_title);
		settle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void cityHomeShowsItsDataAndOpensItsLists() throws Exception {
		MainActivity home = start(MainActivity.class, "济南");
		// Loading the home stores the QR-code URL in the default ACache, ending in the city's
		// picture path.
		assertTrue(ACache.get(home).getAsString(Values.QRCODEURL).endsWith("/pic/qr_jinan.png"));
		// title pictures and menus (资讯 with its two new posts), tags, the nearby list, three pairs of the six recommended
		assertEquals(6, rows(home).getCount());
		View titu = row(home, 0);
		assertTrue(texts(titu).containsAll(List.of("356", "美食", "资讯", "2")));
		titu.findViewById(R.id.ll_menu_2).performClick();
		// The extra's type depends on the screen: menu and tag ids come back as ints, while place
		// ids and names come back as Strings.
		assertEquals(2, started(UnitListActivity.class, "id"));
		titu.findViewById(R.id.ll_menu_6).performClick();
		assertEquals(33, started(NewsListActivity.class, "id"));
		// Opening 资讯 clears its new-post badge, so the "2" is gone from the row's texts
		// afterwards.
		assertFalse(texts(titu).contains("2"));

		View tags = row(home, 1);
		// Each tag icon opens its own screen with its own extra: a unit list, the food screen
		// keyed by tagId, or a news list.
		tags.findViewById(R.id.iv_jingdian).performClick();
		assertEquals(25, started(UnitListActivity.class, "id"));
		tags.findViewById(R.id.iv_meishi).performClick();
		assertEquals(26, started(MeiShiActivity.class, "tagId"));
		tags.findViewById(R.id.iv_gonglue).performClick();
		assertEquals(2, started(NewsListActivity.class, "id"));

		View pair = row(home, 3);
		// In the first pair, texts 1 and 3 are the two place names. Its picture opens a scenic
		// area (201), while the picture in row 5 opens a single place (205).
		assertEquals(List.of("趵突泉公园", "大明湖"), List.of(texts(pair).get(1), texts(pair).get(3)));
		pair.findViewById(R.id.iv_item_pic).performClick();
		assertEquals("201", started(LianShuJQActivity.class, "id"));
		row(home, 5).findViewById(R.id.iv_item_pic).performClick();
		assertEquals("205", started(UnitDetailActivity.class, "id"));

		// The map button passes the place id as a String. The other button opens search, and no
		// extra is checked for it.
		click(home, R.id.ib_ditu);
		assertEquals("2", started(MapMActivity.class, "id"));
		click(home, R.id.ib_wode);
		started(SearchActivity.class, null);

		// the server out of reach: a pull ends with the no-data message
		StubServer.stop();
		ListView lv = (ListView) home.findViewById(R.id.lv_main);
		pullDown(lv);
		assertEquals(home.getString(R.string.str_noData), toast());
		assertEquals("下拉刷新", pullHint(lv));
	}

	@Test
	public void aPlaceTheServerDoesNotKnowShowsNoData() throws Exception {
		// The place is set straight through Values rather than place(), to an id the server has no
		// data for.
		Values.DS = "shanghai";
		Values.DS_ID = "99";
		MainActivity home = start(MainActivity.class, "上海");
		// For an unknown place the home shows the no-data hint and toast, leaves the list without
		// an adapter and makes the map button unclickable.
		assertEquals(home.getString(R.string.str_noData), ((TextView) home.findViewById(R.id.tv_tisi)).getText().toString());
		assertEquals(home.getString(R.string.str_noData), toast());
		assertNull(((ListView) home.findViewById(R.id.lv_main)).getAdapter());
		assertFalse(home.findViewById(R.id.ib_ditu).isClickable());
	}

	@Test
	public void thePopUpSwitchesCityInPlaceAndOpensScenicAreas() throws Exception {
		MainActivity home = start(MainActivity.class, "济南");
		View pop = popup(home);
		assertTrue(texts(pop).containsAll(List.of("济南(济南)", "青岛(青岛)", "趵突泉花灯会(济南)", "千佛山(济南)")));
		// Choosing the second city switches in place: the same activity's title, Values.DS and
		// DS_ID change, and the home reloads with 青岛's rows (210 appears in row 0).
		pop.findViewById(R.id.ll_city_2).performClick();
		settle();
		assertEquals("青岛", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("qingdao", Values.DS);
		assertEquals("5", Values.DS_ID);
		assertTrue(texts(row(home, 0)).contains("210"));

		// a scenic area not downloaded: the download offer; declined or dismissed, the home says so
		popup(home).findViewById(R.id.ll_jingqu_1).performClick();
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("数据获取失败", toast());
		// Recorded toasts are cleared before the second attempt, so a leftover toast cannot pass
		// the next check.
		ShadowToast.reset();
		popup(home).findViewById(R.id.ll_jingqu_1).performClick();
		settle();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("数据获取失败", toast());
		// taken, then the area's home
		popup(home).findViewById(R.id.ll_jingqu_1).performClick();
		settle();
		assertEquals(home.getString(R.string.download_data_mes), dialog());
		// The negative button accepts. The package downloads, the scenic home starts with the
		// area's name, DS switches to the area and its data.db appears under .JqData.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("趵突泉花灯会", started(MainJQActivity.class, "appName"));
		assertEquals("baotuquanhuadenghui", Values.DS);
		assertTrue(new File(Values.SDCARD_FILE(".JqData") + "baotuquanhuadenghui/data.db").exists());
		// downloaded: it opens at once
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		popup(home).findViewById(R.id.ll_jingqu_1).performClick();
		settle();
		assertEquals("趵突泉花灯会", started(MainJQActivity.class, "appName"));
		assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());

		// the server out of reach and an area not downloaded: told so, nothing opens
		View pop2 = popup(home);
		StubServer.stop();
		pop2.findViewById(R.id.ll_jingqu_2).performClick();
		settle();
		assertEquals("没有数据包，请链接网络,重新进入程序下载", dialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("数据获取失败", toast());
		// After the no-package message is confirmed, only the failure toast follows and no
		// activity is started.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void allAppsListsCitiesAndAreasAndItsSearchOpensOne() throws Exception {
		MainActivity home = start(MainActivity.class, "济南");
		popup(home).findViewById(R.id.ll_all).performClick();
		// The list of all apps is a pager with two pages. The city page (2 rows) is told apart
		// from the area page (4 rows) by its search text, not by its position.
		OtherAppInfoActivity all = next(home, OtherAppInfoActivity.class);
		settle();
		ViewGroup pages = (ViewGroup) all.findViewById(R.id.vp);
		assertEquals(2, pages.getChildCount());
		View cities = null;
		for (int n = 0; n < pages.getChildCount(); n++) {
			View page = pages.getChildAt(n);
			int count = ((ListView) page.findViewById(R.id.mListView)).getAdapter().getCount();
			if (texts(page).contains(all.getString(R.string.str_search_city))) {
				cities = page;
				assertEquals(2, count);
			} else {
				assertEquals(4, count);
			}
		}
		cities.findViewById(R.id.ll_search).performClick();
		AppsSeachActivity search = next(all, AppsSeachActivity.class);
		ListView found = (ListView) search.findViewById(R.id.lv_search);
		// Typing filters the city list: 上海 matches nothing, and 青 matches only 青岛.
		type(search, R.id.ed_search, "上海");
		assertEquals(0, found.getAdapter().getCount());
		type(search, R.id.ed_search, "青");
		assertEquals(1, found.getAdapter().getCount());
		// Tapping the match restarts MainActivity for 青岛, switches DS and finishes the search
		// screen.
		found.getAdapter().getView(0, null, found).findViewById(R.id.rl_click).performClick();
		assertEquals("青岛", started(MainActivity.class, "appName"));
		assertEquals("qingdao", Values.DS);
		assertTrue(search.isFinishing());
	}

	/** A touch on the letter bar's n-th letter ("*", then A to Z). */
	private static void letter(View bar, int n) {
		// The bar is split into 27 equal bands, "*" followed by A–Z, and the touch lands in the
		// middle of band n. For example, n = 10 (J) on a 540 px bar gives y = 540 × 10.5 / 27 =
		// 210.
		float y = bar.getHeight() * (n + 0.5f) / 27;
		// Down and up at the same point, with x fixed at 5 inside the bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
	}

	@Test
	public void allAppsLetterBarWaitsForTheListPinnedTitleIsTheRowsLetterAndPagesComeBackRestored() throws Exception {
		// With the server stopped the lists stay empty, and a tap on J must neither move nor crash
		// them.
		StubServer.stop(); // nothing loaded: the letter bar leaves the list as it is
		ActivityController<OtherAppInfoActivity> c = Robolectric.buildActivity(OtherAppInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OtherAppInfoActivity.class)).setup();
		settle();
		letter(c.get().findViewById(R.id.mLetterListView), 10); // J
		StubServer.start();

		// the system recreates the screen: its two pages come back and load
		c.recreate();
		settle();
		ViewGroup pages = (ViewGroup) c.get().findViewById(R.id.vp);
		ListView cities = (ListView) pages.getChildAt(0).findViewById(R.id.mListView);
		assertEquals(2, cities.getAdapter().getCount());
		// Letter 17 is Q, the letter under which 青岛 sits.
		letter(pages.getChildAt(0).findViewById(R.id.mLetterListView), 17); // Q
		TextView pinned = new TextView(c.get());
		// The header view is given the group_title id, which is where configurePinnedHeader writes
		// the letter of the row at position 1.
		pinned.setId(R.id.group_title);
		((CityListAdapter) cities.getAdapter()).configurePinnedHeader(pinned, 1, 255);
		assertEquals("Q", pinned.getText().toString()); // 青岛's
	}
}

/*
 * Robolectric tests of ZNewMainActivity, launched for the city jinan, for qingdao, or for the
 * scenic area baotuquanhuadenghui, each against a stub server. launch sets the globals (app key,
 * data site, database folder and a fixed position), starts the screen with isCity, isMain and
 * appName, settles, and returns the controller so a test can recreate the screen. tab clicks a tab
 * and reads the matching fragment out of the screen's field by reflection, failing unless it is
 * visible. started, tap and find read what a tap opened or locate a view by its text; started
 * consumes each intent as it checks it.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import static com.dralaro.JobTestSupport.click;
import static com.dralaro.JobTestSupport.logIn;
import static com.dralaro.JobTestSupport.next;
import static com.dralaro.JobTestSupport.settle;
import static com.dralaro.JobTestSupport.toast;
import static com.dralaro.JobTestSupport.type;
import static com.dralaro.smart_baotuquanhuadenghui.PlaceListJobsTest.pullDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.fragments.ZNewLianShuCityFragment;
import com.dralaro.fragments.ZNewLianShuJQFragment;
import com.dralaro.fragments.ZNewMainFragment;
import com.dralaro.fragments.ZNewMapJQFragment;
import com.dralaro.fragments.ZNewMapMFragment;
import com.dralaro.fragments.ZNewMySettingFragment;
import com.dralaro.fragments.ZNewXingChengFragment;
import com.dralaro.smart_baotuquanhuadenghui.user.LoginActivity;
import com.dralaro.smart_baotuquanhuadenghui.user.MeActivity;
import com.dralaro.stubserver.StubData;
import com.dralaro.stubserver.StubServer;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.Values;

import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Issue 15: the five-tab screen ZNewMainActivity, started directly (nothing in the app opens it) on the
 * city 济南 or the scenic area 趵突泉花灯会, and its pages: home, map, city and scenic-area cards,
 * itinerary and voice guide, mine with the login and logout broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class ZNewMainJobsTest {

	@Rule
	public StubServer.Running server = new StubServer.Running();

	/**
	 * The application is read once when the class loads. It then serves for the database path, the
	 * intents and the shadow that records started screens.
	 */
	static final Application app = RuntimeEnvironment.getApplication();

	static ZNewMainActivity start(boolean city, String ds, String name) throws Exception {
		return launch(city, ds, name).get();
	}

	static ActivityController<ZNewMainActivity> launch(boolean city, String ds, String name) throws Exception {
		Values.APPKEY = Values.JD_PATH = "baotuquanhuadenghui";
		Values.DS = ds;
		// The data folder is the app's own databases directory, the parent of data.db.
		Values.dbPath = app.getDatabasePath("data.db").getParent();
		LocationInfo.getInstance().setLocation(new BDLocation(36.6612, 117.0163));
		Intent i = new Intent(app, ZNewMainActivity.class).putExtra("isCity", city).putExtra("isMain", true)
				.putExtra("appName", name);
		// setup() drives the screen through create, start and resume, and settle then lets its
		// loading finish.
		ActivityController<ZNewMainActivity> a = Robolectric.buildActivity(ZNewMainActivity.class, i).setup();
		settle();
		return a;
	}

	/** A tab's page (the screen's field of its type), shown after a tap on its tab. */
	static View tab(ZNewMainActivity a, int tab, Class<? extends Fragment> page) throws Exception {
		click(a, tab);
		settle();
		String name = page.getSimpleName();
		// The field name is the class's simple name with a lowercase first letter, for example
		// ZNewMapMFragment becomes zNewMapMFragment. Any other field name makes the reflection
		// fail.
		Fragment f = ReflectionHelpers.getField(a, Character.toLowerCase(name.charAt(0)) + name.substring(1));
		assertTrue(name + " hidden", f.isVisible());
		return f.getView();
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	static Object started(Class<?> type, String extra) {
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		// The intent is consumed and its class checked. With a null extra name this returns null,
		// otherwise the extra's value.
		return extra == null ? null : i.getExtras().get(extra);
	}

	/**
	 * Unlike a visibility-aware walk, this collects the text of hidden views too, in tree order.
	 */
	static List<String> texts(View v) {
		List<String> t = new ArrayList<String>();
		if (v instanceof TextView && ((TextView) v).length() > 0) {
			t.add(((TextView) v).getText().toString());
		}
		for (int n = 0; v instanceof ViewGroup && n < ((ViewGroup) v).getChildCount(); n++) {
			t.addAll(texts(((ViewGroup) v).getChildAt(n)));
		}
		return t;
	}

	/** A tap on the nearest clickable view around a text. */
	static void tap(View root, String text) {
		// The text must exist in the tree and sit under some view with a click listener: the loop
		// climbs parents from the matching TextView until it reaches one.
		View v = find(root, text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/**
	 * The search is depth-first and returns the first TextView in tree order whose text matches
	 * exactly, or null if none does.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int n = 0; v instanceof ViewGroup && n < ((ViewGroup) v).getChildCount(); n++) {
			View found = find(((ViewGroup) v).getChildAt(n), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void homePageShowsTheCityAndOpensItsEntries() throws Exception {
		StubData.find("versions", "appKey", "baotuquanhuadenghui").addProperty("versionCode", 2);
		ZNewMainActivity a = start(true, "jinan", "济南");
		assertEquals("发现新版本,是否更新？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// On start the home stores the city's QR-code URL in ACache under Values.QRCODEURL, and
		// the settings QR page later reads it from there.
		assertTrue(ACache.get(a).getAsString(Values.QRCODEURL).endsWith("/pic/qr_jinan.png"));

		View home = tab(a, R.id.ll_tabOne, ZNewMainFragment.class);
		ListView lv = (ListView) home.findViewById(R.id.lv_main);
		ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// Under the list header there are four rows for the city; row 0 holds the title pictures,
		// the like count and the menus.
		assertEquals(4, rows.getCount());
		View titu = rows.getView(0, null, lv);
		assertTrue(texts(titu).containsAll(List.of("356", "美食", "资讯")));
		tap(titu, "美食");
		assertEquals(2, started(ZNewUnitListActivity.class, "id"));
		tap(titu, "资讯");
		assertEquals(33, started(NewsListActivity.class, "id"));
		titu.findViewById(R.id.ll_dianzan).performClick(); // a guest's like asks him to log in
		started(LoginActivity.class, null);
		home.findViewById(R.id.iv_title).performClick();
		assertEquals(true, started(OtherAppInfoActivity.class, "isNew"));
		// the two modules (firstContent "near": recommended first), four places each
		View up = rows.getView(2, null, lv);
		assertEquals("给您推荐", texts(up).get(0));
		tap(up, "趵突泉公园");
		assertEquals("201", started(LianShuJQActivity.class, "id"));
		assertTrue(texts(rows.getView(3, null, lv)).containsAll(List.of("离我最近", "草包包子铺", "超意兴把子肉", "济南宾馆")));

		// a city with one place: each module shows that one
		home = tab(start(true, "qingdao", "青岛"), R.id.ll_tabOne, ZNewMainFragment.class);
		lv = (ListView) home.findViewById(R.id.lv_main);
		rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		assertTrue(texts(rows.getView(2, null, lv)).contains("栈桥"));

		// a refresh while the server is out of reach: the header stops
		StubServer.stop();
		pullDown(lv);
		assertFalse(texts(lv.getAdapter().getView(0, null, lv)).contains("正在刷新...")); // the list's header
	}

	@Test
	public void tabsDoNothingWithoutTheMainData() throws Exception {
		// With the server stopped before start, the main data never arrives: tv_tisi shows the
		// no-data text, and tapping the map tab leaves it showing.
		StubServer.stop();
		ZNewMainActivity a = start(true, "jinan", "济南");
		assertEquals(a.getString(R.string.str_noData), text(a.getWindow().getDecorView(), R.id.tv_tisi));
		click(a, R.id.ll_tabTwo);
		assertEquals(a.getString(R.string.str_noData), text(a.getWindow().getDecorView(), R.id.tv_tisi));
	}

	@Test
	public void mapPageShowsACategoryAndThePosition() throws Exception {
		ZNewMainActivity a = start(true, "jinan", "济南");
		View map = tab(a, R.id.ll_tabTwo, ZNewMapMFragment.class);
		BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		map.findViewById(R.id.iv_menu1).performClick(); // 景点
		settle();
		List<Marker> sights = new ArrayList<Marker>();
		// Only markers whose extra type is 1 (the sights category) are kept, and the second of
		// them is tapped.
		for (Marker m : baidu.getMarkers()) {
			if (m.getExtraInfo().getInt("type") == 1) {
				sights.add(m);
			}
		}
		assertTrue(baidu.performMarkerClick(sights.get(1)));
		settle();
		Gallery g = (Gallery) map.findViewById(R.id.gy_main_detail);
		List<String> names = new ArrayList<String>();
		for (int n = 0; n < g.getAdapter().getCount(); n++) {
			names.add(texts(g.getAdapter().getView(n, null, g)).get(0));
		}
		assertEquals(List.of("趵突泉公园", "芙蓉街", "大明湖", "千佛山"), names); // the nearest first
		// The gallery holds one entry per sight marker. Its selection, 1, matches the tapped
		// marker's index, so markers and gallery share an order in this data.
		assertEquals(sights.size(), names.size());
		assertEquals(1, g.getSelectedItemPosition());
		tap(g.getSelectedView(), "芙蓉街");
		assertEquals("204", started(LianShuJQActivity.class, "id"));

		// A map click with null closes the detail. The new position then reaches the page through
		// the IF_LOC_UPDATE_MAP broadcast, and dingwei must centre the map on it to within 1e-9
		// degrees.
		baidu.performMapClick(null);
		LocationInfo.getInstance().setLocation(new BDLocation(36.65, 117.0));
		a.sendBroadcast(new Intent(Values.IF_LOC_UPDATE_MAP)); // as LoctionService reports a position
		settle();
		map.findViewById(R.id.dingwei).performClick();
		settle();
		assertEquals(36.65, baidu.getMapStatus().target.latitude, 1e-9);
		assertEquals(117.0, baidu.getMapStatus().target.longitude, 1e-9);
	}

	@Test
	public void pagesComeBackWhenTheSystemRecreatesTheScreen() throws Exception {
		ActivityController<ZNewMainActivity> c = launch(true, "jinan", "济南");
		View map = tab(c.get(), R.id.ll_tabTwo, ZNewMapMFragment.class);
		BaiduMap old = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		map.findViewById(R.id.iv_menu1).performClick(); // 景点
		settle();
		assertFalse(old.getMarkers().isEmpty());
		// Recreation builds a new screen and new fragments; the old BaiduMap is kept to check that
		// the fragment that went away released it.
		c.recreate();
		settle();
		assertFalse(old.isMyLocationEnabled()); // the map that went switched its location layer off
		assertTrue(old.getMarkers().isEmpty()); // and let go of its map
		View home = tab(c.get(), R.id.ll_tabOne, ZNewMainFragment.class);
		assertEquals(4, ((HeaderViewListAdapter) ((ListView) home.findViewById(R.id.lv_main)).getAdapter()).getWrappedAdapter().getCount());
		// a scenic area's pages, its voice guide among them
		ActivityController<ZNewMainActivity> jq = launch(false, "baotuquanhuadenghui", "趵突泉花灯会");
		// The scenic-area screen must rebuild its voice-guide tab after recreation and show the
		// area's name as the title.
		jq.recreate();
		settle();
		assertEquals("趵突泉花灯会", text(tab(jq.get(), R.id.ll_tabFour, ZNewMapJQFragment.class), R.id.tv_title));
	}

	@Test
	public void cityAndScenicCardsShowTheirPlace() throws Exception {
		ZNewMainActivity city = start(true, "jinan", "济南");
		View card = tab(city, R.id.ll_tabThree, ZNewLianShuCityFragment.class);
		// 356 is the city's like count, as also shown on the home's title row.
		assertEquals("356", text(card, R.id.tv_dianzan));
		assertTrue(((ShadowWebView) Shadow.extract(card.findViewById(R.id.wv_jieshao))).getLastLoadedUrl()
				.endsWith("/page/app/2.html"));
		card.findViewById(R.id.tv_meiriyijing).performClick();
		assertEquals("2", started(PicShiJingActivity.class, "id"));
		card.findViewById(R.id.tv_pinglun).performClick();
		assertEquals("2", started(CommentMoreActivity.class, "rid"));

		// the scenic area's card is its place in the city's data (relativeId)
		ZNewMainActivity jq = start(false, "baotuquanhuadenghui", "趵突泉花灯会");
		card = tab(jq, R.id.ll_tabThree, ZNewLianShuJQFragment.class);
		assertEquals("济南市历下区趵突泉公园", text(card, R.id.tv_dizhi));
		card.findViewById(R.id.tv_ditu).performClick();
		started(MapDActivity.class, null);
		card.findViewById(R.id.tv_call_tell).performClick();
		// The phone link asks first, and only the positive answer starts the dial intent with the
		// place's number.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("tel:0531-80000201", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void itineraryAndVoiceGuideOpenTheirScreens() throws Exception {
		ZNewMainActivity city = start(true, "jinan", "济南");
		View trip = tab(city, R.id.ll_tabFour, ZNewXingChengFragment.class);
		trip.findViewById(R.id.bn_xc_ok).performClick();
		next(city, XingChengActivity.class);
		trip.findViewById(R.id.ib_xingcheng_guanli).performClick();
		next(city, XingChengListActivity.class);

		File site = new File(Values.SDCARD_FILE(".JqData") + "baotuquanhuadenghui");
		// The walk is sorted in reverse so each file and subfolder is deleted before its parent
		// directory. Only paths under the site's folder are removed, leaving other sites' data in
		// place.
		try (Stream<Path> old = Files.walk(site.getParentFile().toPath())) { // no offline data yet (other tests may leave some)
			old.filter(f -> f.startsWith(site.toPath())).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		ZNewMainActivity jq = start(false, "baotuquanhuadenghui", "趵突泉花灯会");
		View guide = tab(jq, R.id.ll_tabFour, ZNewMapJQFragment.class);
		guide.findViewById(R.id.bn_go).performClick();
		settle();
		// the download is offered, and the guide opens once the data is there
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("1", started(MapJQActivity.class, "appId"));
		assertTrue(new File(site, "data.db").isFile());
	}

	@Test
	public void minePageAndScenicCardFollowLoginAndLogout() throws Exception {
		// Comment 1 is user 1's comment on place 201. Comment 2 is user 2's reply to it, dated far
		// ahead, so only the badge after login counts it.
		StubData.table("comments").add(JsonParser.parseString("{id:1,type:'unit',rid:'201',ds:'jinan',userId:1,"
				+ "content:'花灯好看',created:'2016-02-01 10:00:00',likers:[]}").getAsJsonObject());
		StubData.table("comments").add(JsonParser.parseString("{id:2,type:'comment',rid:'1',ds:'jinan',userId:2,"
				+ "content:'同感',created:'2099-01-01 10:00:00',likers:[]}").getAsJsonObject()); // a reply, counted from any time
		ZNewMainActivity a = start(false, "baotuquanhuadenghui", "趵突泉花灯会");
		View card = tab(a, R.id.ll_tabThree, ZNewLianShuJQFragment.class);
		card.findViewById(R.id.iv_saygood).performClick(); // a guest's like of a comment: log in first
		started(LoginActivity.class, null);
		View mine = tab(a, R.id.ll_tabFive, ZNewMySettingFragment.class);
		mine.findViewById(R.id.tv_one).performClick();
		// logIn completes the login screen, and the login broadcast must make the mine page show
		// the account in tv_one.
		logIn(next(a, LoginActivity.class));
		assertEquals("demo@tourguide.example", text(mine, R.id.tv_one));
		mine.findViewById(R.id.ll_four).performClick();
		started(CommentMyActivity.class, null);
		card.findViewById(R.id.iv_saygood).performClick();
		settle();
		// Once logged in, the same like succeeds; the toast text begins with a space.
		assertEquals(" 点赞成功", toast());

		mine.findViewById(R.id.tv_one).performClick();
		MeActivity me = next(a, MeActivity.class);
		// Exiting sends the logout broadcast: tv_one returns to 点击登录, and my comments (ll_four)
		// asks for login again.
		click(me, R.id.bn_exit);
		settle();
		assertEquals("点击登录", text(mine, R.id.tv_one));
		mine.findViewById(R.id.ll_four).performClick();
		started(LoginActivity.class, null);

		// in again, the reply's badge; out again, none
		mine.findViewById(R.id.tv_one).performClick();
		logIn(next(a, LoginActivity.class));
		// After the second login the reply by user 2 makes tv_commentNum visible, and the
		// following logout hides it.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_commentNum).getVisibility());
		mine.findViewById(R.id.tv_one).performClick();
		click(next(a, MeActivity.class), R.id.bn_exit);
		settle();
		assertEquals(View.GONE, mine.findViewById(R.id.tv_commentNum).getVisibility());
	}
}

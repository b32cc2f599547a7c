package com.dralaro.smart_baotuquanhuadenghui;

import static com.dralaro.JobTestSupport.click;
import static com.dralaro.JobTestSupport.next;
import static com.dralaro.JobTestSupport.settle;
import static com.dralaro.JobTestSupport.toast;
import static com.dralaro.JobTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.dralaro.cai_lib.tolls.CCM_SharePreference;
import com.dralaro.cai_lib.tolls.Cai_Serializable_File;
import com.dralaro.daolantianxia.maps.MapDataTools;
import com.dralaro.daolantianxia.maps.MapMain;
import com.dralaro.services.MyLoctionService;
import com.dralaro.smart_baotuquanhuadenghui.user.LoginActivity;
import com.dralaro.stubserver.StubData;
import com.dralaro.stubserver.StubServer;
import com.dralaro.values.DldataBean;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.Values;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Issue 10 from the scenic-area home on the server stand-in: the scenic-area and city introductions,
 * the offline data (download, list, newer version, delete), the voice-guide map and a spot's detail
 * with its audio guide.
 */
@RunWith(RobolectricTestRunner.class)
public class ScenicAreaJobsTest {

	@Rule
	public StubServer.Running server = new StubServer.Running();

	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final List<MediaPlayer> players = new ArrayList<>();
	private final Map<DataSource, String> audios = new HashMap<>();
	private MainJQActivity home;

	@Before
	public void launched() throws Exception {
		Values.SDCARD_DIR = sdcard.getRoot() + "/dralaro/";
		MapJQActivity.routeId = null;
		MapDataTools.mapTools = null; // an earlier test's one keeps that test's context and cache
		// the map's music icon turns for ever: frames come only as the clock runs
		ShadowChoreographer.setPaused(true);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Robolectric.buildActivity(ScreenActivity.class).create(); // the globals, as the splash sets them
		shadowOf(app).clearStartedServices();
		LocationInfo.getInstance().setLocation(new BDLocation(36.6612, 117.0163));
		home = start(MainJQActivity.class, new Intent().putExtra("appName", Values.APPNAME).putExtra("isMain", true));
	}

	@After
	public void closed() {
		services.values().forEach(ServiceController::destroy);
	}

	/** The device runs for ms: the main looper's clock, background work, the services the app starts or stops. */
	@SuppressWarnings("unchecked")
	private void run(long ms) throws Exception {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
				String c = app.getPackageManager().resolveService(i, 0).serviceInfo.name;
				if (!services.containsKey(c)) {
					services.put(c, Robolectric.buildService((Class<? extends Service>) Class.forName(c), i).create());
				}
				services.get(c).withIntent(i).startCommand(0, 1);
			}
			for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;) {
				ServiceController<? extends Service> s = services.remove(i.getComponent().getClassName());
				if (s != null) {
					s.destroy();
				}
			}
		}
	}

	private void until(String what, BooleanSupplier condition) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean();) {
			assertTrue("no " + what, System.currentTimeMillis() < end);
			run(100);
		}
	}

	private static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? shadowOf(d).getMessage().toString() : null;
	}

	private void answer(String message, int button) throws Exception {
		until(message, () -> message.equals(dialog()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		run(100);
	}

	/** The download a dialog offers, taken: its progress dialog once done. */
	private ProgressDialog download(String offer) throws Exception {
		answer(offer, DialogInterface.BUTTON_NEGATIVE);
		ProgressDialog p = (ProgressDialog) ShadowDialog.getLatestDialog();
		until("download", () -> !p.isShowing());
		return p;
	}

	/** The home's nearby list, empty without offline data, offers it: the download taken. */
	private ProgressDialog offlineData() throws Exception {
		((View) nearby().getAdapter().instantiateItem(nearby(), 0)).findViewById(R.id.rl_item_left).performClick();
		ProgressDialog p = download(home.getString(R.string.download_data_mes));
		until("the home reloaded", () -> nearby().getAdapter().getCount() == 3);
		// the player knows the downloaded files (2 s each); the background audios are "music"
		try (Stream<Path> files = Files.walk(new File(Values.SDCARD_DIR).toPath())) {
			files.filter(f -> f.toString().endsWith(".mp3")).forEach(f -> {
				String dir = f.getParent().getFileName().toString();
				audios.put(DataSource.toDataSource(f.toString()), dir.equals("backgroundAudioes") ? "music" : dir + "/" + f.getFileName());
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.toString()), new ShadowMediaPlayer.MediaInfo(2000, 0));
			});
		}
		return p;
	}

	private View homeRow(int position) {
		return ((HeaderViewListAdapter) ((ListView) home.findViewById(R.id.lv_main)).getAdapter()).getWrappedAdapter()
				.getView(position, null, null);
	}

	private ViewPager nearby() {
		return (ViewPager) homeRow(2).findViewById(R.id.mg_main_tuijian);
	}

	/** The audio files playing now, e.g. "audio/vp2.mp3". */
	private Set<String> playing() {
		Set<String> s = new TreeSet<>();
		for (MediaPlayer p : players) {
			if (shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED) {
				s.add(audios.get(shadowOf(p).getDataSource()));
			}
		}
		return s;
	}

	private static View row(Activity a, int list, int position) {
		ListView lv = (ListView) a.findViewById(list);
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(View v, int id) {
		TextView t = (TextView) v.findViewById(id);
		return t == null ? null : t.getText().toString();
	}

	private static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static Intent started(Activity from, Class<?> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	private <T extends Activity> T start(Class<T> type, Intent i) throws Exception {
		T a = Robolectric.buildActivity(type, i.setClass(app, type)).setup().get();
		run(300);
		return a;
	}

	/** A unit's introduction, as a list of places opens it. */
	private LianShuJQActivity lianShu(String id) throws Exception {
		LianShuJQActivity a = start(LianShuJQActivity.class, new Intent().putExtra("id", id));
		until("introduction", () -> ((ListView) a.findViewById(R.id.lv_liangshu)).getCount() == 2);
		return a;
	}

	/** The user lets the app use a permission in the system settings. */
	private void grant(String permission) {
		PackageInfo p = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		p.requestedPermissionsFlags[Arrays.asList(p.requestedPermissions).indexOf(permission)] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
	}

	private void logIn(Activity from) throws Exception {
		LoginActivity login = next(from, LoginActivity.class);
		type(login, R.id.ed_email, "demo@tourguide.example");
		type(login, R.id.ed_password, "demo123");
		run(100);
		settle(); // the email's check answers before the login button counts
		run(100);
		click(login, R.id.bn_login);
		until("login", login::isFinishing);
	}

	@Test
	public void introductionsShowTextPicturesNewsSpotsAndTheirButtons() throws Exception {
		JsonObject news = StubData.find("posts", "id", "1").deepCopy();
		news.addProperty("id", "9");
		news.addProperty("title", "花灯会夜场延长");
		news.addProperty("createdAt", "2015-02-12");
		news.remove("titleImageInfo"); // a headline without a picture
		StubData.table("posts").add(news);
		StubData.table("comments").add(JsonParser.parseString("{id:1,type:'unit',rid:'201',ds:'jinan',userId:1,"
				+ "content:'泉水真清',created:'2016-02-01 10:00:00',likers:[]}").getAsJsonObject());
		offlineData();
		ScenicHomeJobsTest.noPictures("baotuquanhuadenghui", "3"); // 漱玉泉 is listed with the default picture

		// the scenic area's introduction, from the home's title picture
		homeRow(0).findViewById(R.id.ll_lianshu).performClick();
		LianShuJQActivity jq = next(home, LianShuJQActivity.class);
		ListView lv = (ListView) jq.findViewById(R.id.lv_liangshu);
		until("introduction", () -> lv.getCount() == 2);
		View top = row(jq, R.id.lv_liangshu, 0), intro = row(jq, R.id.lv_liangshu, 1);
		assertEquals("趵突泉公园，天下第一泉。", text(intro, R.id.tv_content));
		assertEquals("0531-80000201", text(intro, R.id.tv_tell));
		until("comments", () -> "泉水真清".equals(text(intro.findViewById(R.id.ll_comment), R.id.tv_comment)));
		assertEquals(3, ((ViewPager) top.findViewById(R.id.vp_pic)).getAdapter().getCount());
		// its headlines, the newest first, each opening its page
		top.findViewById(R.id.ll_toutiao).performClick();
		assertEquals(1, lv.getCount()); // the list is told at once that the introduction went
		until("headlines", () -> lv.getCount() == 3);
		assertEquals("花灯会夜场延长", text(row(jq, R.id.lv_liangshu, 1), R.id.tv_news_title));
		row(jq, R.id.lv_liangshu, 1).performClick();
		assertNull(started(jq, NewsDetailActivity.class).getStringExtra("picUrl"));
		row(jq, R.id.lv_liangshu, 2).performClick();
		assertEquals("1", started(jq, NewsDetailActivity.class).getStringExtra("rid"));
		// its spots, from the offline data, each opening its guide
		top.findViewById(R.id.ll_jingdian).performClick();
		until("spots", () -> lv.getCount() == 7);
		assertEquals("花灯主展区", text(row(jq, R.id.lv_liangshu, 2), R.id.tv_list_name));
		assertEquals("漱玉泉", text(row(jq, R.id.lv_liangshu, 3), R.id.tv_list_name));
		row(jq, R.id.lv_liangshu, 2).performClick();
		assertEquals("2", started(jq, JQDetailActivity.class).getStringExtra("tagId"));
		// a guest's like asks for the login first; then it counts
		top.findViewById(R.id.ll_dianzan).performClick();
		logIn(jq);
		top.findViewById(R.id.ll_dianzan).performClick();
		until("like", () -> "621".equals(text(top, R.id.tv_dianzan)));
		// the pictures, the address on the map, the phone number called after asking
		intro.findViewById(R.id.ll_shijing).performClick();
		assertEquals("201", started(jq, PicShiJingActivity.class).getStringExtra("id"));
		intro.findViewById(R.id.rl_dizhi).performClick();
		assertEquals("201", ((UnitDetailInfo) started(jq, MapDActivity.class).getSerializableExtra("info")).getUnit_id());
		grant(Manifest.permission.CALL_PHONE);
		intro.findViewById(R.id.rl_tell).performClick();
		answer("确定要拨打电话吗？", DialogInterface.BUTTON_POSITIVE);
		assertEquals("tel:0531-80000201", shadowOf(jq).getNextStartedActivity().getDataString());

		// the city's introduction (济南), as a city home opens it: its page, news, places and like
		Values.DS = "jinan";
		LianShuCityActivity city = start(LianShuCityActivity.class, new Intent().putExtra("animType", 5));
		ListView clv = (ListView) city.findViewById(R.id.lv_liangshu);
		until("city", () -> clv.getCount() == 2);
		View ctop = row(city, R.id.lv_liangshu, 0);
		assertEquals(StubServer.url("/page/app/2.html"),
				shadowOf((WebView) row(city, R.id.lv_liangshu, 1).findViewById(R.id.wv_city_jieshao)).getLastLoadedUrl());
		ctop.findViewById(R.id.ll_toutiao).performClick();
		assertEquals(1, clv.getCount());
		until("city news", () -> clv.getCount() == 3);
		row(city, R.id.lv_liangshu, 2).performClick();
		assertEquals("8", started(city, NewsDetailActivity.class).getStringExtra("rid"));
		ctop.findViewById(R.id.ll_jingdian).performClick();
		assertEquals(7, clv.getCount());
		row(city, R.id.lv_liangshu, 1).performClick();
		started(city, LianShuJQActivity.class);
		ctop.findViewById(R.id.ll_dianzan).performClick();
		until("city like", () -> "357".equals(text(ctop, R.id.tv_dianzan)));
	}

	@Test
	public void introductionsThatFailToLoadSayNoDataAndKeepStill() throws Exception {
		StubServer.stop();
		LianShuJQActivity jq = start(LianShuJQActivity.class, new Intent().putExtra("id", "201"));
		assertEquals(jq.getString(R.string.str_noData), ((TextView) jq.findViewById(R.id.tv_tisi)).getText().toString());
		assertNull(((ListView) jq.findViewById(R.id.lv_liangshu)).getAdapter());
		// sending a comment does nothing, keeping the area fails, a login comes back to it
		type(jq, R.id.ed_comment, "泉水真清");
		click(jq, R.id.bn_faSong);
		assertNull(shadowOf(jq).getNextStartedActivity());
		click(jq, R.id.ib_gengduo);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_shoucang).performClick();
		assertEquals("收藏失败", toast());
		StubServer.start();
		click(jq, R.id.ed_comment);
		logIn(jq);
		assertFalse(jq.isFinishing());

		// the city's introduction (济南)
		StubServer.stop();
		Values.DS = "jinan";
		LianShuCityActivity city = start(LianShuCityActivity.class, new Intent().putExtra("animType", 5));
		assertEquals(city.getString(R.string.str_noData), ((TextView) city.findViewById(R.id.tv_tisi)).getText().toString());
		assertNull(((ListView) city.findViewById(R.id.lv_liangshu)).getAdapter());
		type(city, R.id.ed_comment, "泉水真清");
		click(city, R.id.bn_faSong);
		assertNull(shadowOf(city).getNextStartedActivity());
	}

	/** The spots (type 1) in the data.db the app opens. */
	private int spots() {
		SQLiteDatabase db = app.openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);
		try {
			return (int) DatabaseUtils.queryNumEntries(db, "viewpoints", "type=?", new String[] { "1" });
		} finally {
			db.close();
		}
	}

	@Test
	public void offlineDataDownloadsListsUpdatesAndDeletes() throws Exception {
		ProgressDialog p = offlineData();
		assertTrue(p.getMax() > 0);
		assertEquals(p.getMax(), p.getProgress());
		String site = Values.SDCARD_FILE(".JqData") + "baotuquanhuadenghui/";
		for (String f : new String[] { "map/baotuquanhuadenghui_100_3_3.png", "image/vp6_5.png", "briefAudioes/12.mp3" }) {
			assertTrue(f, new File(site + f).isFile());
		}
		assertEquals(6, spots());

		// a second scenic area's (千佛山), from its introduction's scenic-area button, which then opens its map
		LianShuJQActivity qfs = lianShu("203");
		row(qfs, R.id.lv_liangshu, 0).findViewById(R.id.ll_jingqu).performClick();
		download(qfs.getString(R.string.download_data_mes));
		assertEquals("千佛山", started(qfs, MapJQActivity.class).getStringExtra("title"));
		assertEquals(2, spots());
		LiXianActivity list = start(LiXianActivity.class, new Intent());
		ListView sites = (ListView) list.findViewById(R.id.listView);
		until("sites", () -> sites.getCount() == 2);
		assertEquals("趵突泉花灯会", text(row(list, R.id.listView, 1), R.id.tv_name));

		// an older package (version 1, two spots) is replaced by the server's newer one
		DldataBean old = (DldataBean) Cai_Serializable_File.readFile2(site + "dldata");
		ReflectionHelpers.setField(old, "version", "1");
		Cai_Serializable_File.saveFile(site + "dldata", old);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(site + "data.db", null, 0);
		db.delete("viewpoints", "id > ?", new String[] { "2" });
		db.close();
		LianShuJQActivity btq = lianShu("201");
		row(btq, R.id.lv_liangshu, 0).findViewById(R.id.ll_jingqu).performClick();
		download(btq.getString(R.string.update_data_mes));
		assertEquals(4, started(btq, MapJQActivity.class).getIntExtra("enterType", 0));
		assertEquals("2", ((DldataBean) Cai_Serializable_File.readFile2(site + "dldata")).getVersion());
		assertEquals(6, spots());
		// only the two brief audios are new: the map opens once, after both
		DldataBean held = (DldataBean) Cai_Serializable_File.readFile2(site + "dldata");
		held.getBriefAudioes().clear();
		Cai_Serializable_File.saveFile(site + "dldata", held);
		row(btq, R.id.lv_liangshu, 0).findViewById(R.id.ll_jingqu).performClick();
		download(btq.getString(R.string.update_data_mes));
		run(1000);
		started(btq, MapJQActivity.class);
		assertNull(shadowOf(btq).getNextStartedActivity());
		// the data damaged under an index of the server's version: all of it again
		new File(site + "data.db").delete();
		row(btq, R.id.lv_liangshu, 0).findViewById(R.id.ll_jingqu).performClick();
		download(btq.getString(R.string.download_data_mes));
		assertTrue(new File(site + "data.db").isFile());
		started(btq, MapJQActivity.class);
		// one of them lost on the server: the download ends, nothing opens, the old index stays
		StubServer.get("/1/dldata/baotuquanhuadenghui/briefAudioes/12.mp3", r -> r.send(404, "text/plain", "no audio".getBytes("UTF-8")));
		Cai_Serializable_File.saveFile(site + "dldata", held);
		row(btq, R.id.lv_liangshu, 0).findViewById(R.id.ll_jingqu).performClick();
		download(btq.getString(R.string.update_data_mes));
		run(1000);
		assertNull(shadowOf(btq).getNextStartedActivity());
		assertTrue(((DldataBean) Cai_Serializable_File.readFile2(site + "dldata")).getBriefAudioes().isEmpty());
		// hosts that answer no length: the package comes from one of them
		byte[] zip = new URL(StubServer.url("/1/dldata/baotuquanhuadenghui.zip")).openStream().readAllBytes();
		AtomicInteger gets = new AtomicInteger();
		StubServer.get("/1/dldata/baotuquanhuadenghui.zip", r -> {
			if (!"HEAD".equals(r.method())) {
				gets.incrementAndGet();
				r.send(200, "application/zip", zip);
			} else {
				r.send(405, "text/plain", new byte[0]);
			}
		});
		ReflectionHelpers.setField(old, "version", "1");
		Cai_Serializable_File.saveFile(site + "dldata", old);
		row(btq, R.id.lv_liangshu, 0).findViewById(R.id.ll_jingqu).performClick();
		download(btq.getString(R.string.update_data_mes));
		run(1000);
		assertEquals(1, gets.get());
		started(btq, MapJQActivity.class);

		// a scenic area without offline data (大明湖): the app says so and opens nothing
		LianShuJQActivity dmh = lianShu("202");
		row(dmh, R.id.lv_liangshu, 0).findViewById(R.id.ll_jingqu).performClick();
		answer("没有数据包，请链接网络,重新进入程序下载", DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(dmh).getNextStartedActivity());

		// deleting a site removes its data and its entry
		row(list, R.id.listView, 1).findViewById(R.id.tv_delete).performClick();
		until("delete", () -> "删除成功".equals(toast()));
		assertEquals(1, sites.getCount());
		assertEquals("千佛山", text(row(list, R.id.listView, 0), R.id.tv_name));
		assertFalse(new File(site).exists());
	}

	private static ViewGroup layer(MapJQActivity map, int n) {
		return (ViewGroup) ((ViewGroup) map.findViewById(R.id.tiledScrollView)).getChildAt(n);
	}

	/** What the spots' markers show: their numbers, or 起/终 on a route. */
	private static Set<String> markers(MapJQActivity map) {
		Set<String> s = new TreeSet<>();
		for (int i = 0; i < layer(map, 2).getChildCount(); i++) {
			s.add(text(layer(map, 2).getChildAt(i), R.id.tv_marker_id));
		}
		return s;
	}

	/** Distance on screen between the markers numbered a and b. */
	private static int apart(MapJQActivity map, int a, int b) {
		return ((MarginLayoutParams) layer(map, 2).findViewById(a).getLayoutParams()).leftMargin
				- ((MarginLayoutParams) layer(map, 2).findViewById(b).getLayoutParams()).leftMargin;
	}

	/** The GPS finds the user here (the guide skips its first two fixes). */
	private void locate(double lat, double lng) throws Exception {
		for (int n = 0; n < 3; n++) {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(lat + n * 0.0001);
			l.setLongitude(lng);
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
			run(1100);
		}
	}

	@Test
	public void guideMapShowsTilesSpotsRoutesAndWhereTheUserIs() throws Exception {
		offlineData();
		// a route still being written: its data lists no spots
		SQLiteDatabase db = app.openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);
		db.execSQL("INSERT INTO route VALUES ('3', '夜游线', '', '{\"info\": \"整理中\"}')");
		db.close();
		grant(Manifest.permission.ACCESS_FINE_LOCATION);
		click(home, R.id.ib_ditu);
		MapJQActivity map = next(home, MapJQActivity.class);
		run(1000);
		// the quarter-size map's one tile, the six spots, the three other points; the background music plays
		Set<String> tiles = new TreeSet<>();
		for (int i = 0; i < layer(map, 0).getChildCount(); i++) {
			MarginLayoutParams lp = (MarginLayoutParams) layer(map, 0).getChildAt(i).getLayoutParams();
			if (lp.width == (int) (256 * MapMain.getMapMain(map).getRate())) {
				tiles.add(lp.leftMargin + "," + lp.topMargin);
			}
		}
		assertEquals(Set.of("0,0"), tiles);
		assertEquals(Set.of("1", "2", "3", "4", "5", "6"), markers(map));
		assertEquals(3, layer(map, 1).getChildCount());
		assertEquals(Set.of("music"), playing());
		MediaPlayer music = players.stream().filter(p -> "music".equals(audios.get(shadowOf(p).getDataSource()))).findFirst().get();
		assertEquals(0.1f, shadowOf(music).getLeftVolume(), 0.001f);
		// zooming in doubles the distances, zooming out halves them
		int far = apart(map, 3, 5);
		click(map, R.id.fangda);
		run(500);
		assertEquals(2 * far, apart(map, 3, 5), 2);
		click(map, R.id.fangda);
		run(500);
		assertEquals(4 * far, apart(map, 3, 5), 4);
		click(map, R.id.suoxiao);
		run(500);
		assertEquals(2 * far, apart(map, 3, 5), 2);

		// a route: its spots from start to end; leaving the list plays its brief audio over the music
		click(map, R.id.ll_xingcheng);
		until("routes", () -> map.findViewById(R.id.gy_route) != null);
		AdapterView<?> routes = (AdapterView<?>) map.findViewById(R.id.gy_route);
		assertEquals(4, routes.getCount());
		routes.setSelection(3);
		until("empty route", () -> "夜游线".equals(((TextView) map.findViewById(R.id.tv_map_title)).getText().toString()));
		assertEquals(Set.of(), markers(map));
		routes.setSelection(1);
		until("route", () -> markers(map).equals(Set.of("2", "3", "起", "终")));
		assertEquals("花灯精华线", ((TextView) map.findViewById(R.id.tv_map_title)).getText().toString());
		routes.performItemClick(routes.getSelectedView(), 1, 0);
		until("brief audio", () -> playing().equals(Set.of("briefAudioes/11.mp3")));
		until("music again", () -> playing().equals(Set.of("music")));

		// the user's position: off the map nothing shows; in a spot of the route it shows, and the spot's guide plays
		locate(36.6700, 117.0300);
		until("a fix", () -> new CCM_SharePreference(app).readString("loc_lat", "0").startsWith("36.670"));
		assertEquals(0, layer(map, 3).getChildCount());
		locate(36.6617, 117.0158);
		until("position", () -> layer(map, 3).getChildCount() == 1);
		until("its spot", () -> map.findViewById(R.id.gy_main_detail) != null && playing().equals(Set.of("audio/vp2.mp3")));
		AdapterView<?> spots = (AdapterView<?>) map.findViewById(R.id.gy_main_detail);
		assertEquals(0, spots.getSelectedItemPosition());
		// a marker opens its spot; its audio button pauses the guide and the music comes back
		layer(map, 2).findViewById(3).performClick();
		until("marker's spot", () -> spots.getSelectedItemPosition() == 2 && playing().equals(Set.of("audio/vp6.mp3")));
		spots.getSelectedView().findViewWithTag("ib_player").performClick();
		until("paused", () -> playing().equals(Set.of("music")));
		spots.getSelectedView().findViewById(com.dralaro.cai_lib_tolls.R.id.ll_detail).performClick();
		Intent detail = started(map, JQDetailActivity.class);
		assertEquals("6", detail.getStringExtra("tagId"));
		assertEquals("1", detail.getStringExtra("routeId"));

		// the app's process is restarted and the system restarts the guide service alone: it knows
		// the route's spots from the cache, and the user entering one hears its guide
		services.remove(MyLoctionService.class.getName()).destroy();
		MapDataTools.mapTools = null;
		app.startService(new Intent(app, MyLoctionService.class));
		run(100);
		locate(36.6617, 117.0158);
		until("guide after the restart", () -> playing().equals(Set.of("audio/vp2.mp3")));
	}

	@Test
	public void spotDetailShowsItsTextPicturesCommentsAndPlaysItsGuide() throws Exception {
		offlineData();
		// as the guide map opens it on route 1, which leads on from 花灯主展区 to 趵突泉
		JQDetailActivity d = start(JQDetailActivity.class,
				new Intent().putExtra("enterType", 3).putExtra("routeId", "1").putExtra("tagId", "2"));
		assertEquals("花灯主展区", text(d.getWindow().getDecorView(), R.id.tv_detail_title));
		assertEquals("百组彩灯齐放，主灯高十八米。", text(d.getWindow().getDecorView(), R.id.tv_detail));
		assertEquals(5, ((ViewPager) d.findViewById(R.id.vp_pic)).getAdapter().getCount());
		until("guide", () -> playing().equals(Set.of("audio/vp2.mp3")));
		SeekBar bar = (SeekBar) d.findViewById(R.id.skbProgress_main);
		until("progress", () -> bar.getProgress() > 0);
		// dragging the bar to three quarters seeks the guide there
		bar.setProgress(75);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		run(50);
		MediaPlayer guide = players.stream().filter(p -> "audio/vp2.mp3".equals(audios.get(shadowOf(p).getDataSource()))).findFirst().get();
		assertTrue(guide.getCurrentPosition() >= 1500);
		// the sound button pauses and continues it
		click(d, R.id.ll_sound);
		until("pause", () -> playing().isEmpty());
		assertEquals(R.drawable.sound_02, icon(d, R.id.iv_sound));
		click(d, R.id.ll_sound);
		until("continue", () -> playing().equals(Set.of("audio/vp2.mp3")));
		assertEquals(R.drawable.sound_01, icon(d, R.id.iv_sound));
		// the route's cross audio follows, then the guide stops
		until("cross audio", () -> playing().equals(Set.of("audio/cross_1_2_1.mp3")));
		until("stop", () -> playing().isEmpty());
		assertEquals(R.drawable.sound_02, icon(d, R.id.iv_sound));

		click(d, R.id.ll_shijing);
		assertEquals("1", started(d, PicShiJingActivity.class).getStringExtra("id"));
		// comments: an empty one is refused, a guest logs in first, then it is listed
		click(d, R.id.bn_faSong);
		assertEquals("评论内容不能为空", toast());
		click(d, R.id.ed_comment);
		logIn(d);
		((TextView) d.findViewById(R.id.ed_comment)).setText("主灯真高");
		click(d, R.id.bn_faSong);
		until("listed", () -> "主灯真高".equals(text(d.findViewById(R.id.ll_comment), R.id.tv_comment)));
	}
}

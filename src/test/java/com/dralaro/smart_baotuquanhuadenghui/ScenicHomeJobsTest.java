package com.dralaro.smart_baotuquanhuadenghui;

import static com.dralaro.JobTestSupport.click;
import static com.dralaro.JobTestSupport.settle;
import static com.dralaro.JobTestSupport.toast;
import static com.dralaro.smart_baotuquanhuadenghui.PlaceListJobsTest.pullDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.dralaro.services.DengHuiService;
import com.dralaro.services.LoctionService;
import com.dralaro.smart_baotuquanhuadenghui.user.MySettingActivity;
import com.dralaro.stubserver.StubData;
import com.dralaro.stubserver.StubServer;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.Values;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Issue 7, jobs 2 and 5: the scenic-area home (its site's front data, the nearby list from the offline
 * data, its buttons, the download offer and the permission dialog) and the lantern fair (its three
 * entries, the riddle countdown reaching the home and DengMiDialog, the service stopped on exit).
 */
@RunWith(RobolectricTestRunner.class)
public class ScenicHomeJobsTest {

	@Rule
	public StubServer.Running server = new StubServer.Running();

	/** The globals as ScreenActivity sets them for an app of this type, key and id, then the place ds/dsId. */
	static void place(int type, String appKey, String appId, String ds, String dsId) {
		Application app = RuntimeEnvironment.getApplication();
		Values.APPTYPE = type;
		Values.APPKEY = Values.JD_PATH = appKey;
		Values.APPID = appId;
		Values.APPNAME = "花灯会导览";
		Values.DS = ds;
		Values.DS_ID = dsId;
		// the app's own databases folder, as ScreenActivity sets it
		Values.dbPath = app.getDatabasePath("data.db").getParent();
		// no offline data yet (the folder outlives a test: Values keeps its path)
		delete(new File(Values.SDCARD_FILE(".JqData")));
		OnlineConfigAgent.getInstance().updateOnlineConfig(app);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	static void delete(File f) {
		for (File c : f.isDirectory() ? f.listFiles() : new File[0]) {
			delete(c);
		}
		f.delete();
	}

	/** A site's offline data as an earlier download left it in .JqData/<site>/. */
	static void offline(String site) throws Exception {
		File dir = new File(Values.SDCARD_FILE(".JqData") + site);
		try (ZipInputStream z = new ZipInputStream(new URL(StubServer.url("/1/dldata/" + site + ".zip")).openStream())) {
			for (ZipEntry e; (e = z.getNextEntry()) != null;) {
				File f = new File(dir, e.getName());
				f.getParentFile().mkdirs();
				if (!e.isDirectory()) {
					try (FileOutputStream out = new FileOutputStream(f)) {
						z.transferTo(out);
					}
				}
			}
		}
	}

	/** The site's offline data without any picture of one viewpoint (no row in its image table). */
	static void noPictures(String site, String viewpoint) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Values.SDCARD_FILE(".JqData") + site + "/data.db", null, SQLiteDatabase.OPEN_READWRITE);
		db.delete("image", "view_point_id=?", new String[] { viewpoint });
		db.close();
	}

	/** What the list's pull header says, e.g. 下拉刷新 or 正在刷新... */
	static String pullHint(ListView lv) {
		return texts(((HeaderViewListAdapter) lv.getAdapter()).getView(0, null, lv)).get(0);
	}

	static <T extends Activity> T start(Class<T> type, String appName) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("appName", appName).putExtra("isMain", true);
		T a = Robolectric.buildActivity(type, i).setup().get();
		settle();
		return a;
	}

	/** The home list's rows (without XListView's header and footer). */
	static ListAdapter rows(Activity home) {
		return ((HeaderViewListAdapter) ((ListView) home.findViewById(R.id.lv_main)).getAdapter()).getWrappedAdapter();
	}

	static View row(Activity home, int position) {
		return rows(home).getView(position, null, (ViewGroup) home.findViewById(R.id.lv_main));
	}

	/** The texts a view shows, in tree order. */
	static List<String> texts(View v) {
		List<String> t = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE) {
			return t;
		}
		if (v instanceof TextView && ((TextView) v).length() > 0) {
			t.add(((TextView) v).getText().toString());
		}
		for (int n = 0; v instanceof ViewGroup && n < ((ViewGroup) v).getChildCount(); n++) {
			t.addAll(texts(((ViewGroup) v).getChildAt(n)));
		}
		return t;
	}

	/** The screen the last action started: its class and the extra asked for. */
	static Object started(Class<?> type, String extra) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return extra == null ? null : i.getExtras().get(extra);
	}

	static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void scenicHomeShowsItsSiteAndOpensItsScreens() throws Exception {
		place(2, "baotuquanhuadenghui", "1", "baotuquanhuadenghui", "1");
		LocationInfo.getInstance().setLocation(new BDLocation(36.6612, 117.0163));
		offline("baotuquanhuadenghui");
		noPictures("baotuquanhuadenghui", "6"); // 观澜亭 is listed with the default picture
		StubData.find("versions", "appKey", "baotuquanhuadenghui").addProperty("versionCode", 2);

		MainJQActivity home = start(MainJQActivity.class, "趵突泉花灯会");
		assertEquals("发现新版本,是否更新？", dialog());
		assertEquals(View.GONE, home.findViewById(R.id.ib_back).getVisibility());
		// title pictures and menus, the fair's entries, the nearby list, three pairs of the six recommended
		assertEquals(6, rows(home).getCount());
		View titu = row(home, 0);
		assertTrue(texts(titu).containsAll(List.of("128", "美食", "资讯")));
		assertEquals(List.of("0m", "趵突泉", "80m", "花灯主展区"), texts(row(home, 3)));
		row(home, 4).findViewById(R.id.iv_item_pic).performClick();
		assertEquals("103", started(LianShuJQActivity.class, "id"));
		// the nearby list: the offline data's six sights, two a page, each opening its guide page
		ViewPager near = (ViewPager) row(home, 2).findViewById(R.id.mg_main_tuijian);
		assertEquals(3, near.getAdapter().getCount());
		View page = (View) near.getAdapter().instantiateItem(near, 0);
		assertTrue(texts(page).containsAll(List.of("趵突泉", "花灯主展区")));
		page.findViewById(R.id.rl_item_right).performClick();
		assertEquals("2", started(JQDetailActivity.class, "tagId"));

		click(home, R.id.ib_wode);
		started(SearchActivity.class, null);
		click(home, R.id.ib_ditu);
		assertEquals(2, started(MapJQActivity.class, "enterType"));
		click(home, R.id.ll_xingcheng);
		assertEquals(3, started(MapJQActivity.class, "enterType"));
		click(home, R.id.ll_paizhao);
		started(MySettingActivity.class, null);
		click(home, R.id.ll_xiepingjia);
		assertEquals("1", started(PicShiJingActivity.class, "id"));
		titu.findViewById(R.id.ll_lianshu).performClick();
		assertEquals(false, started(LianShuJQActivity.class, "enterType"));
	}

	@Test
	public void withoutPositionOrOfflineDataTheHomeAsksForThem() throws Exception {
		// a city's app (type 1, 济南) showing a scenic area; no position yet, the area not downloaded
		place(1, "jinan", "2", "baotuquanhuadenghui", "1");
		LocationInfo.getInstance().setLocation(new BDLocation(0, 0));

		MainJQActivity home = start(MainJQActivity.class, "趵突泉花灯会");
		assertEquals("为了方便您的体验，请授权我使用位置信息和相机功能！", dialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

		ViewPager near = (ViewPager) row(home, 1).findViewById(R.id.mg_main_tuijian);
		assertEquals(1, near.getAdapter().getCount());
		// its no-data page before the online parameters are fetched (none stored): placeholders
		RuntimeEnvironment.getApplication().getSharedPreferences("online_config", Context.MODE_PRIVATE).edit().clear().commit();
		near.getAdapter().instantiateItem(near, 0);
		click(home, R.id.ib_ditu);
		settle();
		assertEquals(home.getString(R.string.download_data_mes), dialog());

		click(home, R.id.ib_back);
		assertEquals("花灯会导览", started(MainActivity.class, "appName"));
		assertEquals("jinan", Values.DS);
		assertEquals("2", Values.DS_ID);
	}

	@Test
	public void aHomeThatFailsToLoadOrReloadKeepsItsButtonsAndRows() throws Exception {
		// the area 千佛山 in the fair's app, the fair downloaded
		place(2, "baotuquanhuadenghui", "1", "qianfoshan", "3");
		LocationInfo.getInstance().setLocation(new BDLocation(36.6612, 117.0163));
		offline("baotuquanhuadenghui");
		Application app = RuntimeEnvironment.getApplication();

		// the server out of reach: the bottom bar's buttons wait for the site
		StubServer.stop();
		MainJQActivity failed = start(MainJQActivity.class, "千佛山");
		click(failed, R.id.ll_xingcheng);
		click(failed, R.id.ll_xiepingjia);
		assertNull(shadowOf(app).getNextStartedActivity());

		// loaded, then out of reach: a pull ends with the no-data message
		StubServer.start();
		MainJQActivity home = start(MainJQActivity.class, "千佛山");
		click(home, R.id.tv_title);
		settle();
		View pop = shadowOf(app).getLatestPopupWindow().getContentView();
		StubServer.stop();
		ListView lv = (ListView) home.findViewById(R.id.lv_main);
		int count = rows(home).getCount();
		pullDown(lv);
		assertEquals(home.getString(R.string.str_noData), toast());
		assertEquals("下拉刷新", pullHint(lv));
		// switching to the fair, whose reload fails: the area's rows stay as they were built
		pop.findViewById(R.id.ll_jingqu_1).performClick();
		settle();
		assertEquals("1", Values.DS_ID);
		assertEquals(count, rows(home).getCount());
		assertTrue(row(home, 1).findViewById(R.id.mg_main_tuijian) != null);
	}

	@Test
	public void lanternFairEntriesAndTheRiddleCountdown() throws Exception {
		// a first start before the online configuration has synced runs without a session
		Robolectric.buildService(DengHuiService.class).create().destroy();
		place(2, "baotuquanhuadenghui", "1", "baotuquanhuadenghui", "1");
		LocationInfo.getInstance().setLocation(new BDLocation(36.6612, 117.0163));

		MainJQActivity home = start(MainJQActivity.class, "趵突泉花灯会");
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DengHuiService.class.getName(), service.getComponent().getClassName());
		View titu = row(home, 0), fair = row(home, 1); // the rows on screen
		fair.findViewById(R.id.iv_dengmi).performClick();
		assertEquals(42, started(NewsListActivity.class, "id"));
		fair.findViewById(R.id.iv_yanli).performClick();
		assertEquals(66, started(NewsListActivity.class, "id"));
		fair.findViewById(R.id.iv_huadeng).performClick();
		assertEquals(10001, started(PicHuaDengActivity.class, "typeId"));

		// the sessions the online configuration gives (stored as updateOnlineConfig stores them): a time without its date, one that is over, one in five minutes
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		long now = System.currentTimeMillis();
		RuntimeEnvironment.getApplication().getSharedPreferences("online_config", Context.MODE_PRIVATE).edit()
				.putString("BtqdhReleaseTime", "20:00:00," + day.format(new Date(now - 86400000)) + ","
						+ day.format(new Date(now + 300000))).commit();
		ServiceController<DengHuiService> countdown = Robolectric.buildService(DengHuiService.class, service).create();
		Intent riddles = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(2, riddles.getIntExtra("type", -1));
		DengMiDialog dialog = Robolectric.buildActivity(DengMiDialog.class, riddles).setup().get();
		assertEquals("第3场猜灯谜活动开始了", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(((TextView) titu.findViewById(R.id.tv_time)).getText().toString().startsWith("猜谜倒计时:4分"));
		assertTrue(((TextView) dialog.findViewById(R.id.tv_time)).getText().toString().startsWith("猜谜倒计时:4分"));
		click(dialog, R.id.bn_go);
		assertEquals(42, started(NewsListActivity.class, "id"));
		assertTrue(dialog.isFinishing());

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
		assertEquals(LoctionService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals(DengHuiService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		countdown.destroy();
	}
}

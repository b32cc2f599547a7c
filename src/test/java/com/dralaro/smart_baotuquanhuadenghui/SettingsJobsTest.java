/*
 * Robolectric tests of the settings screen, which is reached from MySettingActivity, and of the
 * QR-code pager and the app update check. A stub server answers each request. Before each test the
 * globals name baotuquanhuadenghui as both app key and data site, and SDCARD_DIR points into a
 * fresh temporary folder, so clearing the cache or saving the apk touches only that folder. The
 * helpers open settings through the mine screen, answer the latest alert dialog and then settle,
 * or check which screen a click started.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import static com.dralaro.JobTestSupport.click;
import static com.dralaro.JobTestSupport.next;
import static com.dralaro.JobTestSupport.settle;
import static com.dralaro.JobTestSupport.toast;
import static com.dralaro.JobTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dralaro.apis.UpDateAPI;
import com.dralaro.smart_baotuquanhuadenghui.user.MySettingActivity;
import com.dralaro.stubserver.AppStart;
import com.dralaro.stubserver.StubData;
import com.dralaro.stubserver.StubServer;
import com.dralaro.values.AppInfo;
import com.dralaro.values.Values;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 14, settings: clearing the cache, the entries (favourites, offline data, QR codes, about,
 * feedback), the QR codes' pages and the update of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * The stub server rule serves the version record, the QR-code picture and the package that
	 * these tests fetch.
	 */
	@Rule
	public StubServer.Running server = new StubServer.Running();

	/**
	 * The folder is new for each test and deleted after it, so files left by clearing or
	 * downloading never reach another test.
	 */
	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();

	@Before
	public void atBaoTuQuan() {
		Values.APPKEY = Values.DS = "baotuquanhuadenghui";
		Values.SDCARD_DIR = sdcard.getRoot() + "/dralaro/";
	}

	/** 我的 → 更多设置. */
	private static SettingActivity settings() {
		// Each call builds a new MySettingActivity and a new SettingActivity, which is how the
		// first test opens settings a second time to see the hint gone.
		MySettingActivity mine = Robolectric.setupActivity(MySettingActivity.class);
		click(mine, R.id.ll_five);
		return next(mine, SettingActivity.class);
	}

	/**
	 * Settling after the click lets the work the button starts finish before the caller asserts on
	 * files, toasts or started screens.
	 */
	private static void answer(int button) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		settle();
	}

	/**
	 * getNextStartedActivity consumes the intent, so consecutive calls each check the screen their
	 * own click started.
	 */
	private static void opens(SettingActivity s, int entry, Class<?> screen) {
		click(s, entry);
		assertEquals(screen.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsClearTheCacheAndOpenTheirEntries() throws Exception {
		// These two files stand for browsing and saved data: the negative answer must leave both,
		// and the positive one must remove the whole SDCARD_DIR.
		File trip = new File(Values.SDCARD_FILE(".data"), "泉城两日游");
		File kept = new File(Values.SDCARD_FILE(".shoucang/jq"), "101");
		assertTrue(trip.createNewFile() && kept.createNewFile());
		SettingActivity s = settings();
		assertEquals("v1.0", ((TextView) s.findViewById(R.id.tv_banben)).getText().toString());
		assertEquals(View.VISIBLE, s.findViewById(R.id.iv_tishi).getVisibility()); // the hint, the first time only
		assertEquals(View.GONE, settings().findViewById(R.id.iv_tishi).getVisibility());

		click(s, R.id.ll_qlhc);
		assertEquals("是否销毁所有浏览和下载数据？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(trip.exists() && kept.exists());
		click(s, R.id.ll_qlhc);
		answer(DialogInterface.BUTTON_POSITIVE);
		// The clean-up is polled with until instead of being checked once, because the toast may
		// come only after settle has returned.
		until("cleared", () -> "清理完成".equals(toast()));
		assertFalse(new File(Values.SDCARD_DIR).exists());

		opens(s, R.id.ll_shoucang, ShouCangActivity.class);
		opens(s, R.id.ll_lixian, LiXianActivity.class);
		opens(s, R.id.ll_qrcode, QRCodeActivity.class);
		click(s, R.id.ll_gywm);
		AboutActivity about = next(s, AboutActivity.class);
		// The about screen repeats the version shown in tv_banben after the app name, on a second
		// line.
		assertEquals(List.of("关于我们", about.getString(R.string.appName) + "\nv1.0"), AppStart.texts(about));
		click(s, R.id.ll_fkyj);
		FanKuiActivity fanKui = next(s, FanKuiActivity.class);
		assertEquals("意见反馈", AppStart.texts(fanKui).get(0));
		click(fanKui, R.id.ib_back);
		assertTrue(fanKui.isFinishing());
	}

	/**
	 * vp.getChildAt(page) takes the pager's child by index, so this relies on the children being
	 * attached in page order. Each grid item is read as an AppInfo, and its title is collected.
	 */
	private static List<String> titles(ViewPager vp, int page) {
		ListAdapter a = ((GridView) vp.getChildAt(page).findViewById(R.id.gv_pic)).getAdapter();
		List<String> t = new ArrayList<String>();
		for (int n = 0; n < a.getCount(); n++) {
			t.add(((AppInfo) a.getItem(n)).getTitle());
		}
		return t;
	}

	@Test
	public void qrCodesOfCitiesAndScenicAreasPaged() throws Exception {
		QRCodeActivity q = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
		settle();
		ViewPager vp = (ViewPager) q.findViewById(R.id.vp);
		assertEquals(List.of("济南", "青岛"), titles(vp, 0));
		click(q, R.id.bn_jingqu);
		settle();
		assertEquals(1, vp.getCurrentItem());
		// Tapping bn_jingqu moves the pager to page 1, whose grid holds the four scenic areas in
		// server order.
		assertEquals(List.of("趵突泉花灯会", "千佛山", "大明湖", "崂山"), titles(vp, 1));
		// the app's own QR code, as its home caches it (Values.QRCODEURL), is shown on its page
		String own = StubServer.url("/pic/qr_baotuquanhuadenghui.png");
		ImageView picture = (ImageView) ((GridView) vp.getChildAt(1).findViewById(R.id.gv_pic)).getChildAt(0)
				.findViewById(com.dralaro.cai_lib_tolls.R.id.image);
		// This passes only when the image loader's memory cache holds a bitmap for the URL and the
		// first cell's ImageView shows that same instance (compared with ==), so a placeholder or
		// another picture never satisfies it.
		until("own QR code", () -> {
			List<Bitmap> loaded = MemoryCacheUtils.findCachedBitmapsForImageUri(own, ImageLoader.getInstance().getMemoryCache());
			return !loaded.isEmpty() && picture.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) picture.getDrawable()).getBitmap() == loaded.get(0);
		});
		click(q, R.id.bn_city);
		assertEquals(0, vp.getCurrentItem());
	}

	@Test
	public void aNewerVersionIsDownloadedForTheInstallerTheSameOneSaysNothing() throws Exception {
		SettingActivity s = settings();
		// Built with false, an up-to-date check shows neither a toast nor a dialog. The button
		// path below, however, says 已是最新版本.
		new UpDateAPI(s, false).execute(); // as the homes check at start
		settle();
		assertEquals(0, ShadowToast.shownToastCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		click(s, R.id.ll_bbgx);
		settle();
		assertEquals("已是最新版本", toast());

		// Raising the stored versionCode makes the server report a newer version, which brings up
		// the offer dialog.
		StubData.find("versions", "appKey", "baotuquanhuadenghui").addProperty("versionCode", 2);
		click(s, R.id.ll_bbgx);
		settle();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本,是否更新？", shadowOf(offer).getMessage().toString());
		answer(DialogInterface.BUTTON_NEGATIVE);
		File apk = new File(Values.SDCARD_DIR, "baotuquanhuadenghui.apk");
		assertFalse(apk.exists());
		click(s, R.id.ll_bbgx);
		settle();
		answer(DialogInterface.BUTTON_POSITIVE);
		// peekNextStartedActivity does not consume the intent, so the next line can still take it.
		until("installer", () -> shadowOf(s).peekNextStartedActivity() != null);
		Intent install = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// ZipFile only opens a well-formed archive, so a text or HTML error body would throw here.
		// The single entry matches the stub's package.
		try (ZipFile pkg = new ZipFile(apk)) { // the server's package, not an error page
			assertEquals(1, pkg.size());
		}
	}
}

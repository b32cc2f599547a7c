/*
 * Exercises the place detail screens under the StubServer rule, with SDCARD_DIR redirected into a
 * temporary folder and a fixed location set before each test. open() starts a detail screen with
 * the id and title extras a list row passes and settles its requests; more() taps an entry in the
 * pop-up the more button shows; answer() presses a button on the latest alert dialog. The tests
 * cover UnitDetailActivity and ZNewUnitDetailActivity content, a single like after logging in,
 * favourites that ShouCangActivity lists and clears, and a call button gated by CALL_PHONE, which
 * mayCall() toggles.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import static com.dralaro.JobTestSupport.click;
import static com.dralaro.JobTestSupport.logIn;
import static com.dralaro.JobTestSupport.next;
import static com.dralaro.JobTestSupport.settle;
import static com.dralaro.JobTestSupport.toast;
import static com.dralaro.JobTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.dralaro.smart_baotuquanhuadenghui.user.LoginActivity;
import com.dralaro.stubserver.StubData;
import com.dralaro.stubserver.StubServer;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.Values;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Issue 9, a place: its detail as a list row opens it (text, pictures, map, related places, comments,
 * share), liking it, keeping it (and a scenic area) as a favourite, and calling it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceDetailJobsTest {

	@Rule
	public StubServer.Running server = new StubServer.Running();

	/**
	 * A new temporary folder for each test serves as SDCARD_DIR, so favourites and files written
	 * by one test are gone in the next.
	 */
	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void atBaoTuQuan() {
		Values.APPKEY = Values.DS = "baotuquanhuadenghui";
		Values.DS_ID = "1";
		Values.SDCARD_DIR = sdcard.getRoot() + "/dralaro/";
		// A fixed position, so any part of a screen that uses the location sees the same value
		// each run.
		LocationInfo.getInstance().setLocation(new BDLocation(36.6612, 117.0163));
	}

	/** A place's detail as a list row opens it. */
	private <T extends Activity> T open(Class<T> screen, String id, String title) throws Exception {
		// The extras are the id and title that a list row passes; settle() lets the detail request
		// answer before the caller asserts.
		T a = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("id", id).putExtra("title", title))
				.setup().get();
		settle();
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps an entry of the "more" pop-up (收藏, 分享). */
	private void more(Activity a, int button, int entry) throws Exception {
		click(a, button);
		// The pop-up is taken as the application's latest popup window, so this works only right
		// after click() has opened it.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
		settle();
	}

	private static void answer(int button) throws Exception {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog must already be showing; otherwise the button press would test nothing.
		assertTrue(d.isShowing());
		d.getButton(button).performClick();
		settle();
	}

	@Test
	public void detailShowsThePlaceItsPicturesMapRelatedPlacesCommentsAndShares() throws Exception {
		// A comment row for unit 106 is added before the screen opens, so the detail's comment
		// area can show its text.
		StubData.table("comments").add(JsonParser.parseString("{id:1,type:'unit',rid:'106',ds:'baotuquanhuadenghui',"
				+ "userId:1,content:'油旋好吃',created:'2016-02-01 10:00:00',likers:[]}").getAsJsonObject());
		UnitDetailActivity d = open(UnitDetailActivity.class, "106", "泉城小吃街");
		JsonObject row = StubData.find("units", "unit_id", "106");
		assertEquals(row.get("address").getAsString(), text(d, R.id.tv_dizhi));
		assertEquals(row.get("introduction").getAsString(), text(d, R.id.tv_content));
		assertEquals("0531-80000106", text(d, R.id.bn_detail_phone));
		// Three pictures in the pager, with one indicator dot for each.
		assertEquals(3, ((ViewPager) d.findViewById(R.id.vp_pic)).getAdapter().getCount());
		assertEquals(3, ((ViewGroup) d.findViewById(R.id.ll_point)).getChildCount());
		assertTrue(((TextView) d.findViewById(R.id.ll_comment).findViewById(R.id.tv_comment)).getText().toString()
				.contains("油旋好吃"));

		click(d, R.id.rl_detail_dizhi);
		Intent map = shadowOf(d).getNextStartedActivity();
		// Tapping the address starts MapDActivity with the loaded UnitDetailInfo as its info
		// extra.
		assertEquals(MapDActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("106", ((UnitDetailInfo) map.getSerializableExtra("info")).getUnit_id());

		ViewGroup related = (ViewGroup) d.findViewById(R.id.mg_detail_tuijian);
		// Place 106 has a single related place; tapping it opens another UnitDetailActivity whose
		// address comes from unit 107's row.
		assertEquals(1, related.getChildCount());
		assertTrue(related.getChildAt(0).performClick());
		UnitDetailActivity other = next(d, UnitDetailActivity.class);
		settle();
		assertEquals("老济南油旋", text(other, R.id.tv_detail_title));
		assertEquals(StubData.find("units", "unit_id", "107").get("address").getAsString(), text(other, R.id.tv_dizhi));

		// Sharing from the more pop-up ends with the success toast.
		more(d, R.id.ib_detail_gengduo, R.id.ll_fenxiang);
		assertEquals("分享成功", toast());

		// the new detail takes the same extras; its four related places open the new detail
		ZNewUnitDetailActivity z = open(ZNewUnitDetailActivity.class, "101", "趵突泉");
		assertEquals(StubData.find("units", "unit_id", "101").get("address").getAsString(), text(z, R.id.tv_dizhi));
		assertTrue(z.findViewById(R.id.iv_tuijian1).performClick());
		assertEquals("花灯主展区", next(z, ZNewUnitDetailActivity.class).getIntent().getStringExtra("title"));
		// the system recreates it: the place comes back
		ActivityController<ZNewUnitDetailActivity> again = Robolectric.buildActivity(ZNewUnitDetailActivity.class,
				z.getIntent()).setup();
		// recreate() rebuilds the activity with the same intent; after settle() its address must
		// match the first screen's.
		again.recreate();
		settle();
		assertEquals(text(z, R.id.tv_dizhi), text(again.get(), R.id.tv_dizhi));

		// a place the server does not know
		UnitDetailActivity none = open(UnitDetailActivity.class, "999", "?");
		// For the unknown id 999, the detail shows the str_noData string in tv_tisi.
		assertEquals(none.getString(R.string.str_noData), text(none, R.id.tv_tisi));
		// without a place its address and sending a comment do nothing, and keeping it fails
		click(none, R.id.rl_detail_dizhi);
		click(none, R.id.bn_faSong);
		assertNull(shadowOf(none).getNextStartedActivity());
		more(none, R.id.ib_detail_gengduo, R.id.ll_shoucang);
		// Keeping a place that never loaded toasts the failure message.
		assertEquals("收藏失败", toast());
		ZNewUnitDetailActivity zNone = open(ZNewUnitDetailActivity.class, "999", "?"); // map and favourite wait for a detail
		click(zNone, R.id.tv_ditu);
		click(zNone, R.id.ib_detail_shoucang);
		assertNull(shadowOf(zNone).getNextStartedActivity());
	}

	@Test
	public void aGuestIsSentToLoginThenLikesAPlaceOnce() throws Exception {
		UnitDetailActivity d = open(UnitDetailActivity.class, "106", "泉城小吃街");
		click(d, R.id.ll_detail_dianzan);
		logIn(next(d, LoginActivity.class));

		click(d, R.id.ll_detail_dianzan);
		settle();
		// One like after logging in shows 97 and makes the like area unclickable.
		assertEquals("97", text(d, R.id.tv_detail_dianzan));
		assertFalse(d.findViewById(R.id.ll_detail_dianzan).isClickable());

		UnitDetailActivity again = open(UnitDetailActivity.class, "106", "泉城小吃街");
		// A new screen shows the stored count; another tap toasts the already-liked message and
		// leaves 97.
		assertEquals("97", text(again, R.id.tv_detail_dianzan));
		click(again, R.id.ll_detail_dianzan);
		settle();
		assertEquals("您已经赞过了", toast());
		assertEquals("97", text(again, R.id.tv_detail_dianzan));

		UnitDetailActivity none = open(UnitDetailActivity.class, "999", "?"); // no place: nothing to like
		click(none, R.id.ll_detail_dianzan);
		settle();
		assertNull(shadowOf(none).getNextStartedActivity());
	}

	@Test
	public void favouritesKeepAPlaceAndAScenicAreaListOpenAndClearThem() throws Exception {
		// The place is kept through UnitDetailActivity's pop-up and the scenic area through
		// LianShuJQActivity's, whose more button has a different id.
		more(open(UnitDetailActivity.class, "106", "泉城小吃街"), R.id.ib_detail_gengduo, R.id.ll_shoucang);
		assertEquals("收藏成功", toast());
		more(open(LianShuJQActivity.class, "101", "趵突泉"), R.id.ib_gengduo, R.id.ll_shoucang);
		assertEquals("收藏成功", toast());
		// a file that is no favourite is passed over
		new FileWriter(new File(Values.SDCARD_FILE(".shoucang/dd"), "readme.txt")).append("notes").close();

		ShouCangActivity kept = Robolectric.setupActivity(ShouCangActivity.class);
		ListView lv = (ListView) kept.findViewById(R.id.lv_list);
		// Only the two favourites count, not readme.txt; row 0 opens scenic area 101 in
		// LianShuJQActivity, and row 1 opens place 106 in UnitDetailActivity.
		assertEquals(2, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		assertEquals("101", next(kept, LianShuJQActivity.class).getIntent().getStringExtra("id"));
		lv.performItemClick(null, 1, 0);
		assertEquals("106", next(kept, UnitDetailActivity.class).getIntent().getStringExtra("id"));

		click(kept, R.id.tv_clear);
		// Idling shows the confirm dialog, whose positive button starts the clearing.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs one main-looper task at a time until the activity's pd field is set, so the
		// clearing has begun but nothing queued after it has run yet.
		while (ReflectionHelpers.getField(kept, "pd") == null) {
			shadowOf(Looper.getMainLooper()).runOneTask(); // the answer only: the clearing starts
		}
		Handler cleared = ReflectionHelpers.getField(kept, "handler");
		// Polls in real time, for at most 5000 ms, until handler holds message 1; that message
		// then still waits in the main queue.
		for (long end = System.currentTimeMillis() + 5000; !cleared.hasMessages(1); Thread.sleep(5)) {
			assertTrue("still clearing", System.currentTimeMillis() < end);
		}
		lv.performItemClick(null, 1, 0); // before the list hears of it, a row still opens its place
		assertEquals("106", shadowOf(kept).getNextStartedActivity().getStringExtra("id"));
		// until() lets the looper deliver message 1, after which the list empties and the done
		// toast appears.
		until("cleared list", () -> lv.getAdapter().getCount() == 0);
		assertEquals("清理完成", toast());
		// A fresh ShouCangActivity also lists nothing, so the favourites are gone from storage.
		assertEquals(0, Robolectric.setupActivity(ShouCangActivity.class).<ListView>findViewById(R.id.lv_list)
				.getAdapter().getCount());
	}

	/**
	 * The app holds CALL_PHONE or not. Robolectric grants the app whatever its manifest asks for, so a
	 * device where the user took it back is one whose package no longer asks for it.
	 */
	private void mayCall(boolean may) {
		// The package info's requestedPermissions array is changed in place, which changes what
		// the app is seen to ask for.
		String[] asked = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions;
		// Swaps CALL_PHONE for the marker "-" and back again, so calls must alternate:
		// mayCall(true) without an earlier mayCall(false), or mayCall(false) twice, gets -1 from
		// indexOf and the write throws.
		asked[Arrays.asList(asked).indexOf(may ? "-" : Manifest.permission.CALL_PHONE)] = may ? Manifest.permission.CALL_PHONE : "-";
	}

	@Test
	public void callingAsksThenDialsOnlyWhenTheAppMayCall() throws Exception {
		UnitDetailActivity d = open(UnitDetailActivity.class, "106", "泉城小吃街");
		mayCall(false);
		click(d, R.id.bn_detail_phone);
		// Confirming without the permission toasts the settings hint and starts no call.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("请先设置拨打电话权限", toast());
		assertNull(shadowOf(d).getNextStartedActivity());

		mayCall(true);
		click(d, R.id.bn_detail_phone);
		// Declining starts nothing; confirming starts ACTION_CALL to the tel: URI of the number
		// shown on the button.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(d).getNextStartedActivity());
		click(d, R.id.bn_detail_phone);
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0531-80000106", call.getDataString());
	}
}

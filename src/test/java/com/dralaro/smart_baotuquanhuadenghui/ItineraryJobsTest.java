/*
 * Robolectric tests that drive the itinerary screens against a stub server and a per-test
 * temporary folder used as the storage root. Before each test the same globals are set: app key
 * and data source, the storage directory, and a fixed user position. Helpers read the visible
 * texts of a view tree, build rows of the detail's list, pick out the places inside a day row,
 * open a preset guide by id, and fill the start or end time dialog. The tests plan an itinerary
 * from times or a preset; open a detail, swap a place, map it and save it; and list, open and
 * delete saved itineraries.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import static com.dralaro.JobTestSupport.click;
import static com.dralaro.JobTestSupport.next;
import static com.dralaro.JobTestSupport.settle;
import static com.dralaro.JobTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.dralaro.stubserver.StubData;
import com.dralaro.stubserver.StubServer;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.Values;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Issue 14, itineraries: planning one (times, way of travel, preset guides), its detail (days, places,
 * another place instead, the maps, saving it) and the saved ones (open, delete).
 */
@RunWith(RobolectricTestRunner.class)
public class ItineraryJobsTest {

	@Rule
	public StubServer.Running server = new StubServer.Running();

	/**
	 * JUnit deletes this folder after each test, so itineraries saved in one test never show up in
	 * another test's list counts.
	 */
	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();

	@Before
	public void atBaoTuQuan() {
		// A chained assignment, so APPKEY and DS both get the same string.
		Values.APPKEY = Values.DS = "baotuquanhuadenghui";
		Values.SDCARD_DIR = sdcard.getRoot() + "/dralaro/";
		// Set before any activity is built, so screens that read the position already have one
		// when they are created.
		LocationInfo.getInstance().setLocation(new BDLocation(36.6612, 117.0163));
	}

	/** The shown texts of a view, in tree order. */
	private static List<String> texts(View v) {
		List<String> t = new ArrayList<String>();
		// Only visible TextViews with at least one character count; a visible empty label adds
		// nothing to the list.
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).length() > 0) {
			t.add(((TextView) v).getText().toString());
		}
		// Visibility is part of the loop condition, so a hidden group's whole subtree is skipped.
		// A group's own text, if any, comes before its children's, depth first.
		for (int n = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && n < ((ViewGroup) v).getChildCount(); n++) {
			t.addAll(texts(((ViewGroup) v).getChildAt(n)));
		}
		return t;
	}

	/** A row of the detail's list: 0 the itinerary's header, then one a day. */
	private static View row(XingChengDetailActivity d, int position) {
		ListView lv = (ListView) d.findViewById(R.id.lv_gl);
		// A null convertView makes the adapter build a new row on each call, so callers keep the
		// returned view when they need to see later changes to it.
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The places of a day's row. */
	private static ViewGroup stops(View day) {
		return (ViewGroup) day.findViewById(R.id.ll_view);
	}

	private XingChengDetailActivity guide(String id) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), XingChengDetailActivity.class);
		// Type 2 with an id is the same pair of extras the planning screen sends when a preset is
		// clicked.
		XingChengDetailActivity d = Robolectric.buildActivity(XingChengDetailActivity.class,
				i.putExtra("type", 2).putExtra("id", id)).setup().get();
		// Waits for the stub server's reply, so the returned detail already has its rows.
		settle();
		return d;
	}

	/** Sets the start (bn_xc_start) or end (bn_xc_end) time in its dialog, February 2016. */
	private static void pick(XingChengActivity a, int button, int day, int hour) {
		click(a, button);
		// The dialog just opened by the click is the latest one. DatePicker months start at zero,
		// so month 1 is February.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) d.findViewById(R.id.date)).updateDate(2016, 1, day);
		((TimePicker) d.findViewById(R.id.time)).setCurrentHour(hour);
		((TimePicker) d.findViewById(R.id.time)).setCurrentMinute(0);
		// Idling the main looper runs the work posted by the confirm click before the caller goes
		// on.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void planAnItineraryFromTimesOrAPresetGuide() throws Exception {
		XingChengActivity a = Robolectric.buildActivity(XingChengActivity.class).setup().get();
		settle();
		ListView presets = (ListView) a.findViewById(R.id.lv_xc);
		assertEquals(2, presets.getAdapter().getCount());
		// The preset row's texts appear in tree order: time, price, then name.
		assertEquals(List.of("2015-02-11 09:00", "￥120", "泉城两日游"), texts(presets.getAdapter().getView(1, null, presets)));
		presets.performItemClick(null, 1, 0);
		// getNextStartedActivity removes this intent from the queue, so the later next() call sees
		// the detail launch instead.
		Intent preset = shadowOf(a).getNextStartedActivity();
		assertEquals(2, preset.getIntExtra("type", 0));
		assertEquals("2", preset.getStringExtra("id"));

		// Start is checked before end: with neither set, only the start message appears.
		click(a, R.id.bn_xc_ok);
		assertEquals("请选择开始时间", toast());
		pick(a, R.id.bn_xc_start, 22, 9);
		click(a, R.id.bn_xc_ok);
		assertEquals("请选择结束时间", toast());
		// the end before the start: the server finds no itinerary, so there is no map either
		pick(a, R.id.bn_xc_end, 21, 18);
		click(a, R.id.bn_xc_ok);
		XingChengDetailActivity none = next(a, XingChengDetailActivity.class);
		settle();
		assertEquals("暂无数据", toast());
		click(none, R.id.ib_ditu);
		assertEquals("没有行程数据，请重新选择", toast());

		// Picking the end again replaces the earlier, invalid end time.
		pick(a, R.id.bn_xc_end, 23, 18);
		click(a, R.id.ll_xc_qixing); // by bike: four places a day
		click(a, R.id.bn_xc_ok);
		// Peeking leaves the intent in the queue for next() below to open.
		Intent plan = shadowOf(a).peekNextStartedActivity();
		assertEquals(3, plan.getIntExtra("tt", 0));
		// Fields are not zero-padded: month 1 becomes "2" and minute 0 becomes "0".
		assertEquals("2016-2-22 9:0", plan.getStringExtra("st"));
		assertEquals("2016-2-23 18:0", plan.getStringExtra("et"));
		XingChengDetailActivity d = next(a, XingChengDetailActivity.class);
		settle();
		// The header's place count is the sum over the days: 4 on day one plus 1 on day two gives
		// 5.
		assertEquals(List.of("2日游", "2天", "5"), texts(row(d, 0)));
		assertEquals(4, stops(row(d, 1)).getChildCount());
		assertEquals(1, stops(row(d, 2)).getChildCount());
		assertEquals("趵突泉", texts(stops(row(d, 1)).getChildAt(0)).get(0));
	}

	@Test
	public void detailShowsDaysAndPlacesSwapsAPlaceMapsAndSaves() throws Exception {
		// Giving units 101 and 103 an android value lets the place map's intent show which unit it
		// carries.
		StubData.find("units", "unit_id", "101").addProperty("android", "app-101");
		StubData.find("units", "unit_id", "103").addProperty("android", "app-103");
		XingChengDetailActivity d = guide("2");
		// One header row plus one row for each of the guide's two days.
		assertEquals(3, ((ListView) d.findViewById(R.id.lv_gl)).getAdapter().getCount());
		assertEquals(List.of("泉城两日游", "2天", "6"), texts(row(d, 0)));
		View day1 = row(d, 1);
		assertEquals("第一天", ((TextView) day1.findViewById(R.id.tv_title)).getText().toString());
		View first = stops(day1).getChildAt(0);
		// a place, what it is, and up to three alike places of other days to go to instead
		assertEquals("趵突泉", texts(first).get(0));
		assertTrue(texts(first).containsAll(List.of("漱玉泉", "李清照纪念堂", "万竹园")));
		assertEquals("80m", ((TextView) stops(day1).getChildAt(1).findViewById(R.id.tv_route)).getText().toString());
		assertEquals(List.of("老济南油旋"), texts(stops(day1).getChildAt(2).findViewById(R.id.tv_select_1)));

		// A swap exchanges the shown place with the chosen alternative: 漱玉泉 becomes the main text
		// and 趵突泉 moves into the first select slot.
		first.findViewById(R.id.tv_select_1).performClick();
		assertEquals("漱玉泉", texts(first).get(0));
		assertEquals("趵突泉", ((TextView) first.findViewById(R.id.tv_select_1)).getText().toString());

		first.findViewById(R.id.ib_loction).performClick();
		MapDActivity place = next(d, MapDActivity.class);
		// Gives the map screen's delayed work one second to run before markers are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("漱玉泉", ((TextView) place.findViewById(R.id.tv_map_title)).getText().toString());
		assertEquals(1, ((MapView) place.findViewById(R.id.bmapView)).getMap().getMarkers().size());
		// While swapped, the extra is a list whose first entry is unit 103. After the swap back,
		// it is a single UnitDetailInfo for unit 101.
		assertEquals("app-103", ((UnitDetailInfo) ((List<?>) place.getIntent().getSerializableExtra("info")).get(0)).getAndroid());
		// swapped back, the place is whole again
		first.findViewById(R.id.tv_select_1).performClick();
		assertEquals("趵突泉", texts(first).get(0));
		first.findViewById(R.id.ib_loction).performClick();
		assertEquals("app-101", ((UnitDetailInfo) shadowOf(d).getNextStartedActivity().getSerializableExtra("info")).getAndroid());

		click(d, R.id.ib_ditu);
		MapXCActivity all = next(d, MapXCActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		BaiduMap map = ((MapView) all.findViewById(R.id.bmapView)).getMap();
		// One marker for each of the guide's six places, matching the header's count of 6.
		assertEquals(6, map.getMarkers().size());
		map.performMarkerClick(map.getMarkers().get(1));
		settle();
		View shown = ((Gallery) all.findViewById(R.id.gy_main_detail)).getSelectedView();
		assertEquals("花灯主展区", ((TextView) shown.findViewById(R.id.tv_name)).getText().toString());
		shown.findViewById(R.id.ll_daohang).performClick();
		Intent outside = shadowOf(all).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertTrue(outside.getData().toString().startsWith("geo:"));
		// The geo URI carries the place name as its label at the end.
		assertTrue(outside.getData().toString().endsWith("(花灯主展区)"));

		// The file is named after the itinerary's title and is saved in the .data directory under
		// SDCARD_DIR.
		click(d, R.id.ll_queding);
		assertEquals("保存成功", toast());
		assertTrue(new File(Values.SDCARD_FILE(".data"), "泉城两日游").isFile());
	}

	@Test
	public void savedItinerariesOpenAndAreDeleted() throws Exception {
		// Saves both presets first, so the list has two real itineraries.
		for (String id : new String[] { "1", "2" }) {
			click(guide(id), R.id.ll_queding);
		}
		assertTrue(new File(Values.SDCARD_FILE(".data"), "notes.txt").createNewFile()); // no itinerary: not listed
		XingChengListActivity list = Robolectric.buildActivity(XingChengListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_list);
		assertEquals(2, lv.getAdapter().getCount());
		// Row order follows file listing and is not fixed, so the row holding 泉城两日游 is looked up.
		int two = texts(lv.getAdapter().getView(0, null, lv)).contains("泉城两日游") ? 0 : 1;

		lv.performItemClick(null, two, 0);
		XingChengDetailActivity saved = next(list, XingChengDetailActivity.class);
		assertEquals(List.of("泉城两日游", "2天", "6"), texts(row(saved, 0)));
		// The saved copy keeps day two's three places: 3 + 3 makes the header's 6.
		assertEquals(3, stops(row(saved, 2)).getChildCount());

		lv.getOnItemLongClickListener().onItemLongClick(lv, null, two, 0);
		// The negative button cancels: no file is removed and the count stays at 2.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(2, lv.getAdapter().getCount());
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, two, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除行程“泉城两日游”？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// After the delete, one row is left, the file is gone, and the remaining half-day tour
		// shows 1 day and 4 places.
		assertEquals(1, lv.getAdapter().getCount());
		assertFalse(new File(Values.SDCARD_FILE(".data"), "泉城两日游").exists());
		assertEquals(List.of("花灯会半日游", "1天", "4"), texts(lv.getAdapter().getView(0, null, lv)));
		// With a row still listed, the tv_tisi view stays gone.
		assertEquals(View.GONE, list.findViewById(R.id.tv_tisi).getVisibility());
	}
}

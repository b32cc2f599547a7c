/*
 * Writes a GuideInfo with Java serialization into the app's .data folder, then checks that
 * XingChengListActivity shows that trip as its only row. Tapping the row must start a detail
 * screen with type 3 and the trip as its "data" extra. The test then starts AppsSeachActivity with
 * two AppInfo entries and type 1, and checks that typing a search text narrows its result list.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.values.AppInfo;
import com.dralaro.values.GuideInfo;
import com.dralaro.values.Values;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens written for the gaps: a trip saved by XingChengDetailActivity is listed and reopened,
 * and the city search filters the list it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class NewScreensTest {

	@Test
	public void savedTripIsListedAndCitySearchFilters() throws Exception {
		Gson gson = new Gson();
		GuideInfo trip = gson.fromJson("{id:'9',title:'一日游',unitNum:'3',routes:[{title:'第一天',units:[]}]}", GuideInfo.class);
		// The file is named after the trip's title, so this one file is what makes the list's
		// adapter count 1 below.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(Values.SDCARD_FILE(".data") + trip.getTitle()));
		out.writeObject(trip);
		out.close();
		XingChengListActivity list = Robolectric.buildActivity(XingChengListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_list);
		assertEquals(1, lv.getAdapter().getCount());
		// A null view at position 0 is enough to run the list's item listener; the activity it
		// starts is read back through shadowOf.
		lv.performItemClick(null, 0, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(3, detail.getIntExtra("type", 0));
		assertEquals("一日游", ((GuideInfo) detail.getSerializableExtra("data")).getTitle());

		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		apps.add(gson.fromJson("{id:'1',title:'济南',sortKey:'J',rangeFlag:1}", AppInfo.class));
		apps.add(gson.fromJson("{id:'2',title:'青岛',sortKey:'Q',rangeFlag:1}", AppInfo.class));
		Intent intent = new Intent(list, AppsSeachActivity.class).putExtra("list", apps).putExtra("type", 1);
		AppsSeachActivity search = Robolectric.buildActivity(AppsSeachActivity.class, intent).setup().get();
		((TextView) search.findViewById(R.id.ed_search)).setText("青");
		assertEquals(1, ((ListView) search.findViewById(R.id.lv_search)).getAdapter().getCount());
	}
}

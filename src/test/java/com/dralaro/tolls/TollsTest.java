/*
 * Checks two utilities: Cai_AssetsDatabaseManager, which copies a scenic area's data.db from a
 * data directory into the app's database directory and opens it, and BaiDuLatLng's coordinate
 * conversions. The database test builds data.db files in temporary folders and reads back the copy
 * at the app's database path.
 */
package com.dralaro.tolls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.mapapi.model.LatLng;

@RunWith(RobolectricTestRunner.class)
public class TollsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 景区数据目录中的 data.db，viewpoints 表只有一行 name */
	private void makeDb(File dir, String name) {
		// Creating the table if it is missing and then deleting its rows lets repeated calls
		// replace the single row, so the file holds only the given name.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "data.db"), null);
		db.execSQL("CREATE TABLE IF NOT EXISTS viewpoints (id TEXT, name TEXT)");
		db.delete("viewpoints", null, null);
		db.execSQL("INSERT INTO viewpoints VALUES ('1', ?)", new Object[] { name });
		db.close();
	}

	/**
	 * Opens data.db from the app's database directory, where the manager puts its copy, not from
	 * the source folder.
	 */
	private String readName(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);
		Cursor c = db.query("viewpoints", new String[] { "name" }, null, null, null, null, null);
		c.moveToFirst();
		String name = c.getString(0);
		c.close();
		db.close();
		return name;
	}

	@Test
	public void offlineDbIsCopiedWhereTheAppOpensItAndRefreshedWhenTheDataChanges() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String dbDir = context.getDatabasePath("data.db").getParent();
		File site = tmp.newFolder("site");
		Cai_AssetsDatabaseManager mg = Cai_AssetsDatabaseManager.getManager(context);

		// 没有离线数据
		mg.setData(dbDir, tmp.newFolder("empty").getPath() + "/");
		// An empty folder has no data.db, so getDatabase returns null.
		assertNull(mg.getDatabase("data.db"));

		makeDb(site, "趵突泉");
		mg.setData(dbDir, site.getPath() + "/");
		assertTrue(mg.getDatabase("data.db").isOpen());
		// Closing the manager's handles first lets readName open the copied file on its own.
		Cai_AssetsDatabaseManager.closeAllDatabase();
		assertEquals("趵突泉", readName(context));

		// 数据更新后再进入景区
		makeDb(site, "黑虎泉");
		// The new file is dated a minute ahead so it counts as newer than the copy, and the next
		// getDatabase copies it again.
		new File(site, "data.db").setLastModified(System.currentTimeMillis() + 60000);
		mg.getDatabase("data.db");
		Cai_AssetsDatabaseManager.closeAllDatabase();
		assertEquals("黑虎泉", readName(context));
	}

	@Test
	public void gpsToBaiduAndBaiduToGaode() {
		BaiDuLatLng bd = new BaiDuLatLng();
		// 国内：GPS → 高德偏移约 0.001°/0.006°，百度在高德上再加约 0.006°/0.0065°
		LatLng b = bd.gToB(36.6612, 117.0163);
		String[] g = bd.bToG("" + b.latitude, "" + b.longitude);
		double gLat = Double.parseDouble(g[0]), gLng = Double.parseDouble(g[1]);
		// bToG undoes only the last step, so b minus g is that step's offset, and g minus the GPS
		// point is the first step's offset.
		assertEquals(0.006, b.latitude - gLat, 0.001);
		assertEquals(0.0065, b.longitude - gLng, 0.001);
		assertTrue(gLat - 36.6612 > 0.0002 && gLat - 36.6612 < 0.003);
		assertTrue(gLng - 117.0163 > 0.003 && gLng - 117.0163 < 0.008);
		// 国外不偏移：百度转回高德即原坐标
		b = bd.gToB(48.8584, 2.2945);
		g = bd.bToG("" + b.latitude, "" + b.longitude);
		assertEquals(48.8584, Double.parseDouble(g[0]), 1e-5);
		assertEquals(2.2945, Double.parseDouble(g[1]), 1e-5);
	}
}

/*
 * Checks content requests and the shared HTTP library against the stub server, which is started
 * once for the class and stopped afterwards. A callback stores its arguments in got, and await
 * runs the main looper until they arrive, so requests run one at a time. Two tests stop the server
 * on purpose to see how callers report failure, and restart it in a finally block so later tests
 * and the class teardown find it running. The offline test fetches the data index, downloads and
 * unpacks the package, and then opens its SQLite file to check that the package's tables and files
 * match.
 */
package com.dralaro.apis;

import static com.dralaro.JobTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;

import com.dralaro.cai_lib.https.CCM_DataDownLoad;
import com.dralaro.cai_lib.https.Cai_HttpClient;
import com.dralaro.cai_lib.https.Cai_HttpConnectionGet;
import com.dralaro.cai_lib.https.Cai_HttpParams;
import com.dralaro.cai_lib.https.KeyValue;
import com.dralaro.cai_lib.infos.DataURLInfo;
import com.dralaro.stubserver.StubServer;
import com.dralaro.values.DldataBean;
import com.dralaro.values.MainInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.Values;

/**
 * Content requests against the stub server: a list's paging, its empty and failed answers as each caller
 * expects them, a detail by id, the home page, the offline data's index and package, and the library's own
 * request and download helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentApisTest {

	/**
	 * One-slot mailbox for the latest callback's arguments; await clears it after reading.
	 */
	private Object[] got;

	@BeforeClass
	public static void up() {
		StubServer.start();
	}

	@AfterClass
	public static void down() {
		StubServer.stop();
	}

	/**
	 * Values fields are static, so every test resets the site key and id; otherwise a value
	 * changed in one test would leak into the next.
	 */
	@Before
	public void site() {
		Values.APPKEY = "baotuquanhuadenghui";
		Values.DS = "baotuquanhuadenghui";
		Values.DS_ID = "1";
	}

	/** Runs the main looper until a callback has stored its arguments in got. */
	private Object[] await() throws Exception {
		until("callback", () -> got != null);
		Object[] result = got;
		got = null;
		return result;
	}

	/**
	 * page is 1-based and count is the page size; the result is a two-element array holding the
	 * unit list and the total.
	 */
	private Object[] list(int page, int count) throws Exception {
		// the scenic points (menu 1) of the site, the most liked first
		new ListTask(false, 1, "favor", count, page, 0, 0, 0, null, (result, total) -> got = new Object[] { result, total }).execute();
		return await();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void listPagesEmptyAndFailed() throws Exception {
		List<UnitDetailInfo> seen = new ArrayList<UnitDetailInfo>();
		// Page one must be full. Because pages one and two together must hold exactly total items,
		// total lies between 4 and 8, and page three is then empty.
		Object[] a = list(1, 4);
		int total = (Integer) a[1];
		seen.addAll((List<UnitDetailInfo>) a[0]);
		assertEquals(4, seen.size());
		assertEquals("趵突泉", seen.get(0).getUnit_name());
		Object[] b = list(2, 4);
		seen.addAll((List<UnitDetailInfo>) b[0]);
		assertEquals(total, seen.size());
		// Only the first and last units are compared, which checks the favor ordering across the
		// page boundary.
		assertTrue(Integer.parseInt(seen.get(0).getSaygood()) >= Integer.parseInt(seen.get(total - 1).getSaygood()));
		assertTrue(((List<UnitDetailInfo>) list(3, 4)[0]).isEmpty());

		// a keyword that matches nothing: an empty list, total 0
		new ListTask(false, 0, "distance", 10, 1, 0, 36.66, 117.01, "没有这个", null,
				(result, t) -> got = new Object[] { result, t }).execute();
		Object[] none = await();
		assertTrue(((List<UnitDetailInfo>) none[0]).isEmpty());
		assertEquals(0, none[1]);

		// no server: the map callers iterate ListTask's and RecommendListTask's list, so these stay lists;
		// the tag list gets null
		StubServer.stop();
		try {
			Object[] failed = list(1, 4);
			assertTrue(((List<UnitDetailInfo>) failed[0]).isEmpty());
			assertEquals(0, failed[1]);
			new RecommendListTask("101", 10, 1, (result, t) -> got = new Object[] { result, t }).execute();
			assertTrue(((List<UnitDetailInfo>) await()[0]).isEmpty());
			new TagUnitListAPI("25", 10, 1, (result, t) -> got = new Object[] { result, t }).execute();
			Object[] tag = await();
			assertNull(tag[0]);
			assertEquals(0, tag[1]);
		} finally {
			// Restarted in finally so a failed assertion above does not leave the server down for
			// the other tests.
			StubServer.start();
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void detailByIdAndHome() throws Exception {
		// The result arrives as a list even for a single id, so the unit is taken at index 0.
		new DetailInfoAPI("103", (ok, result) -> got = new Object[] { ok, result }).execute();
		Object[] d = await();
		UnitDetailInfo unit = ((List<UnitDetailInfo>) d[1]).get(0);
		assertEquals(true, d[0]);
		assertEquals("漱玉泉", unit.getUnit_name());
		assertEquals(3, unit.getImages().size());
		// The thumbnail is checked to be an absolute URL on the stub's picture path, not a
		// relative one.
		assertTrue(unit.getThumb_url().startsWith("https://api.tourguide.example:40405/pic/"));
		assertNotNull(unit.getCreated());

		// An id with no unit gives false and a null list rather than an empty one, so callers must
		// test the flag before using the list.
		new DetailInfoAPI("999", (ok, result) -> got = new Object[] { ok, result }).execute();
		Object[] missing = await();
		assertEquals(false, missing[0]);
		assertNull(missing[1]);

		// the home page: the site's app, menus, promoted and nearby units
		new MainTaskAPI(result -> got = new Object[] { result }).execute();
		MainInfo home = (MainInfo) await()[0];
		assertEquals("1", home.getAppInfo().getId());
		// The count of 6 matches the type list that ZNewMainTiTuView lays out in rows of four.
		assertEquals(6, home.getTypeList().size());
		assertEquals("趵突泉", home.getPromoteList().get(0).getUnit_name());
		assertFalse(home.getNearList().isEmpty());
	}

	@Test
	public void offlineIndexAndPackage() throws Exception {
		// The index for the site key set in site gives the package version, its attachments and
		// its hosts.
		new DldataDownloadAPI("baotuquanhuadenghui", info -> got = new Object[] { info }).execute();
		DldataBean info = (DldataBean) await()[0];
		assertEquals("2", info.getVersion());
		assertEquals(20003, info.getBriefAudioes().get(1).getAttachType());
		// The package URL is built from host2 plus the data path, the same pairing the download
		// helper receives as DataURLInfo.
		String zipUrl = info.getHost2() + info.getDataUrl();

		// JQTool asks each host for the length first, then downloads and unpacks
		HttpResponse head = new DefaultHttpClient().execute(new HttpHead(zipUrl));
		// The HEAD length must equal the bytes a GET returns; otherwise a downloader that checks
		// length first would reject a complete file.
		long length = Long.parseLong(head.getFirstHeader("Content-Length").getValue());
		byte[] zip = EntityUtils.toByteArray(new DefaultHttpClient().execute(new HttpGet(zipUrl)).getEntity());
		assertEquals(length, zip.length);
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "site");
		List<String> names = new ArrayList<String>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			// Every entry name is recorded, but only data.db is written to disk, so the database
			// can be opened below.
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				names.add(e.getName());
				if (e.getName().equals("data.db")) {
					dir.mkdirs();
					try (FileOutputStream out = new FileOutputStream(new File(dir, "data.db"))) {
						in.transferTo(out);
					}
				}
			}
		}
		// tiles of the three zoom levels of a 1024-pixel map, as MapJQActivity names them
		assertTrue(names.contains("map/baotuquanhuadenghui_25_0_0.png"));
		assertTrue(names.contains("map/baotuquanhuadenghui_100_3_3.png"));
		// There is no column-2 tile at level 50, while level 100 reaches 3_3, so each level's grid
		// is checked to stop at its own size.
		assertFalse(names.contains("map/baotuquanhuadenghui_50_2_0.png"));

		// Opened read-only so the checks cannot change the unpacked file.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dir, "data.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			// Six viewpoints of type 1 are expected, the same count as the home page's type list.
			Cursor c = db.query("viewpoints", new String[] { "id", "mapCoordinate" }, "type=?", new String[] { "1" }, null, null, null);
			assertEquals(6, c.getCount());
			c.close();
			// every image and audio the tables name is in the package
			for (String[] t : new String[][] { { "image", "image/" }, { "audio", "audio/" }, { "cross_audio", "audio/" } }) {
				Cursor f = db.query(t[0], new String[] { "file_name" }, null, null, null, null, null);
				assertTrue(f.getCount() > 0);
				while (f.moveToNext()) {
					assertTrue(f.getString(0), names.contains(t[1] + f.getString(0)));
				}
				f.close();
			}
			// At least two rows pairing pixel x/y with latitude/longitude are needed.
			Cursor m = db.query("map", new String[] { "x", "y", "latitude", "longitude" }, null, null, null, null, null);
			assertTrue(m.getCount() >= 2);
			m.close();
		} finally {
			db.close();
		}
		// The background audio is fetched from the URL in the index, so the index is shown to
		// point at a served file and not only at a name.
		byte[] audio = EntityUtils.toByteArray(new DefaultHttpClient().execute(new HttpGet(info.getBackgroundAudioes().get(0).getUrl())).getEntity());
		assertEquals(0xFF, audio[0] & 0xFF);

		// An unknown site key makes the callback receive null instead of an empty index.
		new DldataDownloadAPI("nosuchsite", i -> got = new Object[] { i }).execute();
		assertNull(await()[0]);
	}

	/** The library's request helpers: JSON posts, two query parameters, a keyword not in ASCII, a UTF-8 answer. */
	@Test
	public void caiHttpHelpers() throws Exception {
		// Calls the library's helpers directly rather than through the app's API classes.
		Cai_HttpClient client = new Cai_HttpClient();
		JSONObject login = new JSONObject().put("email", "demo@tourguide.example").put("password", "demo123");
		// Both post variants send the same login JSON to the login path; post3 also takes an empty
		// key-value list and returns an object whose getStrJson holds the body.
		assertTrue(client.getResult_post2(StubServer.url("/1/user/login"), login).contains("\"result\":0"));
		assertTrue(client.getResult_post3(StubServer.url("/1/user/login"), new ArrayList<KeyValue>(), login)
				.getStrJson().contains("\"result\":0"));

		HashMap<String, String> query = new HashMap<String, String>();
		query.put("sq", "漱玉泉");
		query.put("count", "1");
		// The map is sent as query parameters; the non-ASCII keyword must arrive intact for the
		// single match to be found.
		assertTrue(client.getResult_get(StubServer.url("/1/tour/unit"), query).contains("\"total\":1"));

		Cai_HttpParams words = new Cai_HttpParams();
		words.setSq("漱玉泉 李清照"); // no place has both words
		// The two words must both match, so total 0 shows the space-separated words are treated as
		// separate terms, not as one phrase.
		assertTrue(client.getResult(StubServer.url("/1/tour/unit"), words).contains("\"total\":0"));

		final Cai_HttpParams params = new Cai_HttpParams();
		params.setSq("漱玉泉");
		params.setCount("1");
		final String[] body = new String[1];
		// A subclass with dialogs turned off is run through runInMain; getHttpJson is the hook
		// that receives the raw body, and it is copied out through the one-element array.
		new Cai_HttpConnectionGet(false) {
			public String setDialogTitle() { return null; }
			public String setDialogMessage() { return null; }
			public boolean setDialogShow() { return false; }
			public String setHttpParams() { return params.getParams(); }
			public String setHttpURL() { return StubServer.url("/1/tour/unit"); }
			public Message getHttpJson(Message msg, String strJson) { body[0] = strJson; return null; }
			public void getHttpResult(Message msg) { }
		}.runInMain();
		assertTrue(body[0], body[0].contains("\"unit_name\":\"漱玉泉\""));
	}

	/** The library's package download reports a failure for a missing package and for no server. */
	@Test
	public void dataDownLoadReportsFailures() throws Exception {
		// Three runs of downFile each report through the same UpDateITF callback.
		Context app = RuntimeEnvironment.getApplication();
		String dl = new File(app.getCacheDir(), "dl").getPath();
		File none = new File(app.getCacheDir(), "dlnone");
		CCM_DataDownLoad.UpDateITF done = ok -> got = new Object[] { ok };
		// A package path the server does not have reports false, and no ver file is created in the
		// target folder.
		new CCM_DataDownLoad(app, done).downFile(StubServer.url("/1/dldata/nosuchsite.zip"), 2, "nosuchsite", dl, "none.zip", none.getPath());
		assertEquals(false, await()[0]);
		assertFalse(new File(none, "ver").exists());

		// With the server down, the single-URL form fails. The three-host form then tries all its
		// hosts and still reports false when none of them delivers the package.
		StubServer.stop();
		try {
			new CCM_DataDownLoad(app, done).downFile(StubServer.url("/1/dldata/baotuquanhuadenghui.zip"), 2, "baotuquanhuadenghui", dl, "none.zip", none.getPath());
			assertEquals(false, await()[0]);
			DataURLInfo hosts = new DataURLInfo();
			hosts.setHost1(StubServer.url(""));
			hosts.setHost2("https://api.guide-service.example:40405");
			hosts.setHost3("https://api.tour-guide.example:40405");
			hosts.setData_path("/1/dldata/baotuquanhuadenghui.zip");
			hosts.setVersion("2");
			new CCM_DataDownLoad(app, done).downFile(hosts, "baotuquanhuadenghui", dl, "none.zip", none.getPath());
			assertEquals(false, await()[0]);
		} finally {
			// Restarted in finally so the class teardown and any later test see a running server.
			StubServer.start();
		}
	}
}

/*
 * Robolectric tests for the library's helpers: unzipping site packages, the named ACache stores,
 * serialized-object files in a folder, the GPS distance helper, the pull-up panel's drag and the
 * linear list's adapter swap. Each test builds its own input, such as zip files and folders under
 * the TemporaryFolder rule or views measured by hand at 480×800, and then checks the result on
 * disk, in the cache or in the view tree.
 */
package com.dralaro.cai_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static com.dralaro.JobTestSupport.settle;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.CAI_UnZip;
import com.dralaro.cai_lib.tolls.Cai_Serializable_File;
import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.cai_lib.tolls.XZip;
import com.dralaro.cai_lib.views.Cai_XiaLaView;
import com.dralaro.cai_lib.views.linearlayoutforlistview.LinearLayoutBaseAdapter;
import com.dralaro.cai_lib.views.linearlayoutforlistview.MyLinearLayoutForListView;
import com.dralaro.cai_lib_tolls.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CaiLibToolsTest {

	/**
	 * Gives each test a fresh folder, so the zips and serialized files written here stay under its
	 * root.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 数据包：image/、map/ 子目录和 data.db */
	private File zip(String name, Charset charset, String... entries) throws Exception {
		// Entry names are encoded with the given charset, which is how the GBK case gets names
		// that are not UTF-8. A name ending in "/" becomes a directory entry with no data. Any
		// other entry gets "content of " plus its name, so a file's content tells which entry it
		// came from.
		File zip = tmp.newFile(name);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip), charset);
		for (String e : entries) {
			out.putNextEntry(new ZipEntry(e));
			if (!e.endsWith("/")) {
				out.write(("content of " + e).getBytes("UTF-8"));
			}
			out.closeEntry();
		}
		// The archive is complete only once it is closed, and that has to happen before any unzip
		// reads it.
		out.close();
		return zip;
	}

	@Test
	public void unzipPutsEveryEntryUnderTheFolder() throws Exception {
		// One directory entry, plus three files spread over two folders and the root.
		File z = zip("site.zip", Charset.forName("UTF-8"), "image/", "image/a.png", "map/m_1_1.png", "data.db");
		File out = new File(tmp.getRoot(), "site");
		XZip.UnZipFolder(z.getPath(), out.getPath());
		// Reading the bytes back shows the file was extracted with its content, not just created.
		assertEquals("content of map/m_1_1.png", new String(Files.readAllBytes(new File(out, "map/m_1_1.png").toPath()), "UTF-8"));
		assertTrue(new File(out, "image/a.png").isFile());
		assertTrue(new File(out, "data.db").isFile());

		// 备用解压：Windows打的包，文件名是GBK
		File gbk = zip("gbk.zip", Charset.forName("GBK"), "image/景点.png");
		File out2 = new File(tmp.getRoot(), "site2");
		// The GBK-named entry has to come out under its Chinese name, so CAI_UnZip must read entry
		// names as GBK.
		CAI_UnZip.Unzip(gbk.getPath(), out2.getPath());
		assertTrue(new File(out2, "image/景点.png").isFile());

		// 跑出目标目录的条目被拒绝
		File evil = zip("evil.zip", Charset.forName("UTF-8"), "../evil.txt");
		// The unzip may throw or may skip the "../" entry. The test only requires that nothing is
		// written beside the target folder in the temp root.
		try {
			XZip.UnZipFolder(evil.getPath(), new File(tmp.getRoot(), "site3").getPath());
		} catch (Exception expected) {
		}
		assertTrue(!new File(tmp.getRoot(), "evil.txt").exists());
	}

	@Test
	public void aCacheKeepsStringsAndObjectsPerStore() {
		// Two named stores on the same application; the checks below show that a key in one never
		// turns up in the other.
		ACache user = ACache.get(RuntimeEnvironment.getApplication(), "user");
		ACache rdata = ACache.get(RuntimeEnvironment.getApplication(), "rdata");
		assertNull(user.getAsObject("userInfo"));

		// An ArrayList is stored so the value is Serializable; read back through getAsObject, it
		// must equal a plain list.
		user.put("userInfo", new ArrayList<String>(Arrays.asList("a", "b")));
		rdata.put("CommentNum", "2016-01-01 10:00:00");
		// An int is stored as an object and must come back as an Integer equal to 7.
		rdata.put("dataVer", 7);
		assertEquals(Arrays.asList("a", "b"), user.getAsObject("userInfo"));
		assertEquals("2016-01-01 10:00:00", rdata.getAsString("CommentNum"));
		assertEquals(7, (int) rdata.getAsObject("dataVer"));
		// The same key looked up in the other store gives null, so the two stores are kept apart.
		assertNull(rdata.getAsObject("userInfo"));

		rdata.remove("CommentNum");
		assertNull(rdata.getAsString("CommentNum"));
		// clear() empties only the user store; rdata's dataVer is still 7 afterwards.
		user.clear();
		assertNull(user.getAsObject("userInfo"));
		assertEquals(7, (int) rdata.getAsObject("dataVer"));
	}

	@Test
	public void serializableFileReadsBackEveryObjectOfAFolder() {
		// Object paths are built by appending a name to this folder path, so it needs the trailing
		// slash. The folders do not exist yet, so saveFile has to create them.
		String dir = new File(tmp.getRoot(), ".JqData/menu").getPath() + "/";
		Cai_Serializable_File.saveFile(dir + "景区A", "A");
		Cai_Serializable_File.saveFile(dir + "景区B", new ArrayList<Integer>(Arrays.asList(1, 2)));
		// No order of the objects is asserted, which is why contains() is used rather than checks
		// by index.
		List<?> all = Cai_Serializable_File.readFile(dir);
		assertEquals(2, all.size());
		assertTrue(all.contains("A") && all.contains(Arrays.asList(1, 2)));
		assertEquals("A", Cai_Serializable_File.readFile2(dir + "景区A"));
		// A missing file reads as null and a missing folder as an empty list, not as an exception.
		assertNull(Cai_Serializable_File.readFile2(dir + "none"));
		assertEquals(0, Cai_Serializable_File.readFile(dir + "none/").size());
	}

	@Test
	public void latLngToMGivesMetres() {
		LatLngToM l = new LatLngToM();
		// 赤道上经度1度约111.32公里；北纬60度上约为一半
		assertEquals(111320, l.gps2m(0, 0, 0, 1), 300);
		// cos 60° = 0.5 gives about 55,660 m for one degree, which falls inside the 300 m
		// tolerance around 55,800.
		assertEquals(55800, l.gps2m(60, 116, 60, 117), 300);
		// 111,320 m prints in kilometres with one decimal, "111.3km". 0.0045° of latitude ×
		// 111,320 m ≈ 500.9 m stays in whole metres and rounds to "501m".
		assertEquals("111.3km", l.gps2String(0, 0, 0, 1));
		assertEquals("501m", l.gps2String(36.6, 117.0, 36.6045, 117.0));
	}

	/** The pull-up panel follows its handle as it is dragged, and opens fully once let go past a quarter. */
	@Test
	public void xiaLaPanelFollowsItsHandle() throws Exception {
		// initChangeTextView returns the inflated root. No window lays it out, so it is measured
		// and laid out by hand at 480×800.
		View root = new Cai_XiaLaView(RuntimeEnvironment.getApplication()).initChangeTextView("说明");
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		View rl = root.findViewById(R.id.rl), handle = root.findViewById(R.id.iv_handle);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rl.getLayoutParams();
		// The closed position is read from the panel's top margin, because dragging moves the
		// panel by changing that margin.
		int closed = lp.topMargin;
		// The touch point is the handle's centre in root coordinates: rl's offset plus the
		// handle's position inside rl.
		float x = rl.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
		float y = rl.getTop() + handle.getTop() + handle.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Eight moves of 20 px upward, 160 px in all and 10 ms apart. The margin must follow
		// exactly, ending 160 below its closed value.
		for (int i = 1; i <= 8; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - 20 * i, 0));
		}
		assertEquals(closed - 160, lp.topMargin);
		// Letting go 160 px up is past a quarter of the 500 px travel (125 px). After settle() the
		// panel finishes opening at closed − 500.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 160, 0));
		settle();
		assertEquals(closed - 500, lp.topMargin);
	}

	/** A second adapter replaces the rows of the first. */
	@Test
	public void linearLayoutListShowsOnlyItsAdaptersRows() {
		Context app = RuntimeEnvironment.getApplication();
		MyLinearLayoutForListView list = new MyLinearLayoutForListView(app);
		list.setAdapter(rows(app, "甲", "乙"));
		list.setAdapter(rows(app, "丙"));
		// One child, not three: setAdapter must drop the earlier adapter's rows before adding its
		// own.
		assertEquals(1, list.getChildCount());
		assertEquals("丙", ((TextView) list.getChildAt(0)).getText().toString());
	}

	private static LinearLayoutBaseAdapter rows(final Context context, String... items) {
		// The anonymous adapter builds a bare TextView for each item, so a child's text shows
		// which adapter made it.
		return new LinearLayoutBaseAdapter(context, Arrays.asList(items)) {
			@Override
			public View getView(int position) {
				TextView row = new TextView(context);
				row.setText((String) getItem(position));
				return row;
			}
		};
	}
}

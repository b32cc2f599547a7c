/*
 * Drives the picture screens from start to finish under the StubServer rule: PicShiJingActivity's
 * paged grids with their all, best and mine pages, and PicHuaDengActivity's two-column lantern
 * list with votes. It also covers PhotoDialogActivity choosing a camera shot or a phone picture,
 * PicUpLoadActivity's upload form, and the share and QR screens. Each test seeds rows with more()
 * or writes JPEGs with photo(), acts through the JobTestSupport helpers, and calls settle() so
 * that network answers land before it asserts. The nested Media provider is registered under
 * MediaStore's authority, so the gallery query and the camera's output URI both resolve to files
 * it records, and media.output() maps a camera intent back to its file.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import static com.dralaro.JobTestSupport.back;
import static com.dralaro.JobTestSupport.click;
import static com.dralaro.JobTestSupport.logIn;
import static com.dralaro.JobTestSupport.next;
import static com.dralaro.JobTestSupport.settle;
import static com.dralaro.JobTestSupport.toast;
import static com.dralaro.JobTestSupport.type;
import static com.dralaro.JobTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.cai_lib.views.pulltorefresh.PullToRefreshGridView;
import com.dralaro.dialog.PhotoDialogActivity;
import com.dralaro.smart_baotuquanhuadenghui.user.LoginActivity;
import com.dralaro.stubserver.StubData;
import com.dralaro.stubserver.StubServer;
import com.dralaro.values.Values;
import com.dralaro.view.DengHuiTagView;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.UMImage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Issue 13 on the server stand-in: browsing pictures (a place's, the area's with its best ones, mine),
 * the best lanterns with their likes, taking or picking a picture, uploading it, sharing a set of
 * pictures and saving the QR picture.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureJobsTest {

	@Rule
	public StubServer.Running server = new StubServer.Running();

	private final Application app = RuntimeEnvironment.getApplication();

	private Media media;

	@Before
	public void lanternFair() {
		// These constants are set before any screen is built; the screens read them when they make
		// their requests.
		Values.APPKEY = Values.DS = "baotuquanhuadenghui";
		Values.DS_ID = "1";
		// as the app's start does
		OnlineConfigAgent.getInstance().updateOnlineConfig(app);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
		// Storage permissions are granted up front, so the gallery and camera paths run without
		// asking for them.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Registers Media as the provider for MediaStore's authority, so every MediaStore query,
		// insert and call in these tests reaches it.
		media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/**
	 * The device's media store: the pictures on the phone, newest first, and the files it scans (the
	 * system hands the camera a scanned file's content URI in place of its file URI).
	 */
	public static class Media extends ContentProvider {
		/**
		 * Every recorded path, in insertion order; a path's position plus 1 is the id in the
		 * content URI handed out for it.
		 */
		final List<String> paths = new ArrayList<String>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Takes a file path as arg, records it through insert() and returns its content URI
			// under EXTRA_STREAM in the result Bundle.
			out.putParcelable(Intent.EXTRA_STREAM, insert(null, values(arg)));
			return out;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			paths.add(values.getAsString(MediaStore.Images.Media.DATA));
			// Each id equals the list size after adding, so ids start at 1; the third path
			// inserted gets id 3, and output() subtracts 1 to index back into paths.
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// Walks paths backwards, so the last file inserted is the first row; after lamps.jpg
			// and then spring.jpg, the cursor yields spring.jpg first.
			for (int i = paths.size() - 1; i >= 0; i--) {
				c.addRow(new Object[] { paths.get(i) });
			}
			return c;
		}

		static ContentValues values(String path) {
			// Fills the single DATA column that insert() reads; the test's own inserts and call()
			// both build their values here.
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, path);
			return v;
		}

		/** The file the camera writes to. */
		File output(Intent camera) {
			// Takes the id n from the intent's EXTRA_OUTPUT URI and returns paths[n-1]; an id that
			// insert() never issued falls outside the list and throws.
			return new File(paths.get((int) ContentUris.parseId((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)) - 1));
		}

		/**
		 * onCreate reports success so setupContentProvider can attach the provider; every URI has
		 * the JPEG type, and delete and update change nothing and report zero rows.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	/** n more pictures of a kind, older than those of the data set. */
	private static void more(String type, String rid, int n) {
		for (int i = 0; i < n; i++) {
			// Each copy is a deep copy of pics row "1", so the shared data-set row stays
			// untouched; it then gets an id such as m20 for type 2, i 0.
			JsonObject p = StubData.find("pics", "id", "1").deepCopy();
			p.addProperty("id", "m" + type + i);
			p.addProperty("title", "旧图" + i);
			// The minutes run 10:00, 10:01 and so on, zero-padded by %02d; n must stay below 60
			// for the minutes to remain valid.
			p.addProperty("createdAt", String.format("2014-01-01 10:%02d", i));
			p.addProperty("type", type);
			p.addProperty("rid", rid);
			// The meijing field is removed from each copy, so among the pictures only the data
			// set's own rows carry it.
			p.remove("meijing");
			StubData.table("pics").add(p);
		}
	}

	/** A JPEG as a camera writes it. */
	private static File photo(File f) throws Exception {
		f.getParentFile().mkdirs();
		// Writes an all-black 800x600 RGB image as JPEG; the parent folders are made first so
		// ImageIO has a directory to write into.
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	private PicShiJingActivity pictures(String type, String id) throws Exception {
		// Passes type and id as the screen's extras; settle() lets the first page's request answer
		// before the caller looks at the grids.
		Intent i = new Intent(app, PicShiJingActivity.class).putExtra("id", id).putExtra("type", type);
		PicShiJingActivity a = Robolectric.buildActivity(PicShiJingActivity.class, i).setup().get();
		settle();
		return a;
	}

	/** The view of the pager's page (0: all). */
	private static View page(PicShiJingActivity a, int position) {
		// FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>, so a page
		// is found even when it is not the current one; a page the pager has not made yet gives a
		// null fragment, and this throws.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_pic + ":" + position).getView();
	}

	private static GridView grid(PicShiJingActivity a, int position) {
		View page = page(a, position);
		View grid = page.findViewById(R.id.pull_refresh_grid);
		// Pages that contain pull_refresh_grid return the GridView inside it; other pages return
		// their plain gv_pic grid.
		return grid != null ? ((PullToRefreshGridView) grid).getRefreshableView() : (GridView) page.findViewById(R.id.gv_pic);
	}

	private static String name(GridView g, int position) {
		// Builds the item view anew from the adapter instead of reading on-screen children, so
		// positions scrolled out of view can still be checked.
		return ((TextView) g.getAdapter().getView(position, null, g).findViewById(R.id.tv_name)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The user scrolls to the grid's end and pulls it up. */
	private static void pullUp(GridView g) throws Exception {
		// The GridView sits two levels under the PullToRefreshGridView; touches go to that outer
		// view, which decides whether a pull starts.
		PullToRefreshGridView pull = (PullToRefreshGridView) g.getParent().getParent();
		int last = g.getAdapter().getCount() - 1;
		// pictures that arrive late make their rows taller: scroll again until the last row stays in view
		until("the grid's last row in view", () -> {
			g.setSelection(last);
			shadowOf(Looper.getMainLooper()).idle();
			View end = g.getChildAt(g.getChildCount() - 1);
			// Done only when the last position is visible and the bottom child ends within the
			// height minus bottom padding.
			return g.getLastVisiblePosition() == last && end.getBottom() <= g.getHeight() - g.getPaddingBottom();
		});
		int h = pull.getHeight();
		long t = SystemClock.uptimeMillis();
		// A made-up drag starts 10 px above the bottom and moves up 390 px in three steps over 60
		// ms; settle() then lets the next page's answer arrive.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, h - 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, h - 40, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 50, h - 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, h - 400, 0));
		settle();
	}

	/** The user pulls the grid down from its top. */
	private static void pullDown(GridView g) throws Exception {
		PullToRefreshGridView pull = (PullToRefreshGridView) g.getParent().getParent();
		// Selecting position 0 and idling first puts the grid at its top, where the downward drag
		// from y 10 to y 400 begins.
		g.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 40, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 50, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, 400, 0));
		settle();
	}

	private static ListAdapter rows(ListView lv) {
		// The list carries header or footer views, so its adapter is a HeaderViewListAdapter; the
		// wrapped adapter counts only the data rows.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void browsePicturesPagedBestOnesAndOpenOne() throws Exception {
		more("2", "101", 28); // a place with 31 pictures; a page holds 30
		PicShiJingActivity place = pictures("2", "101"); // as the place's detail opens it
		assertEquals(View.GONE, place.findViewById(R.id.tv_meijing).getVisibility());
		GridView all = grid(place, 0);
		// 31 pictures, 3 from the data set plus the 28 added, fill a first page of 30.
		assertEquals(30, all.getAdapter().getCount());
		assertEquals("实景8", name(all, 0)); // newest first
		pullUp(all);
		// Pulling up fetches page 2, whose single oldest picture is appended at index 30.
		assertEquals(31, all.getAdapter().getCount());
		assertEquals("旧图0", name(all, 30));
		all.performItemClick(null, 30, 0);
		PicDetailActivity detail = next(place, PicDetailActivity.class);
		// The detail numbers pictures from 1, so index 30 of 31 shows 31/31.
		assertEquals("31/31", text(detail, R.id.tv_num));
		assertEquals("旧图0", text(detail, R.id.tv_title));

		// the area's pictures (the bottom bar's): eight, three of them among the best, in a page between
		PicShiJingActivity area = pictures("4", "1");
		assertEquals(View.VISIBLE, area.findViewById(R.id.tv_meijing).getVisibility());
		assertEquals(8, grid(area, 0).getAdapter().getCount());
		assertEquals(3, grid(area, 1).getAdapter().getCount());
		click(area, R.id.tv_wode);
		assertEquals(2, ((ViewPager) area.findViewById(R.id.vp_pic)).getCurrentItem());
		// a picture uploaded before the answer on the best ones has built the pages
		PausedExecutorService held = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(held);
		PicShiJingActivity early = Robolectric.buildActivity(PicShiJingActivity.class, area.getIntent()).setup().get();
		click(early, R.id.ib_zhaoxiang);
		// Delivers result code 1 with no data to the activity that the photo button started.
		shadowOf(early).receiveResult(shadowOf(early).getNextStartedActivity(), 1, null);
		// The override is cleared before runAll so later tasks run normally; the held tasks then
		// finish, and settle() handles their answers.
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.runAll();
		settle();
		// Even with the upload result arriving first, the pager must end with its three pages:
		// all, best and mine.
		assertEquals(3, ((ViewPager) early.findViewById(R.id.vp_pic)).getAdapter().getCount());

		// a place without pictures says so
		PicShiJingActivity none = pictures("2", "102");
		// A place with no pictures shows the empty text in its page's tv_tisi and also as a toast.
		assertEquals("暂无数据", text(page(none, 0), R.id.tv_tisi));
		assertEquals("暂无数据", toast());
	}

	@Test
	public void moreAfterAFailedRefreshStartsOverAndRecreatedPagesLoadAgain() throws Exception {
		more("2", "101", 28);
		PicShiJingActivity place = pictures("2", "101");
		// With the server stopped, the pull-down request fails and the screen toasts the empty
		// text.
		StubServer.stop();
		pullDown(grid(place, 0));
		assertEquals("暂无数据", toast());
		StubServer.start();
		more("2", "101", 28);
		pullUp(grid(place, 0));
		// After the failed refresh, the first pull-up asks for page 1 again, and only the next
		// pull-up appends page 2.
		assertEquals(30, grid(place, 0).getAdapter().getCount()); // page 1 again, in place of the old list
		pullUp(grid(place, 0));
		assertEquals(31, grid(place, 0).getAdapter().getCount());

		// the area's pictures, all and the best, after the system recreates the screen
		ActivityController<PicShiJingActivity> c = Robolectric.buildActivity(PicShiJingActivity.class,
				new Intent(app, PicShiJingActivity.class).putExtra("id", "1").putExtra("type", "4")).setup();
		// The area screen's answers are settled before recreate(), so the rebuilt activity and its
		// restored page fragments must load again to show 8 and 3 pictures.
		settle();
		c.recreate();
		settle();
		assertEquals(8, grid(c.get(), 0).getAdapter().getCount());
		assertEquals(3, grid(c.get(), 1).getAdapter().getCount());
	}

	@Test
	public void bestLanternsInTwoColumnsPagedRulesFromConfigLikedOnce() throws Exception {
		more("10001", "1", 21); // 25 lanterns; a page holds 20
		Activity home = Robolectric.setupActivity(Activity.class);
		// Taps the lantern entry of the home tag view, hosted in a plain Activity, which starts
		// PicHuaDengActivity.
		new DengHuiTagView(home, home.getLayoutInflater()).getView().findViewById(R.id.iv_huadeng).performClick();
		PicHuaDengActivity fair = next(home, PicHuaDengActivity.class);
		settle();
		assertEquals("最美花灯", text(fair, R.id.tv_title));
		// The lantern list has a title of its own and hides the photo button.
		assertEquals(View.GONE, fair.findViewById(R.id.ib_zhaoxiang).getVisibility());
		ListView lv = (ListView) fair.findViewById(R.id.xl_pic);
		assertEquals(11, rows(lv).getCount()); // the rules and ten pairs
		ImageView rules = (ImageView) rows(lv).getView(0, null, lv).findViewById(R.id.iv_guize);
		String url = OnlineConfigAgent.getInstance().getConfigParams(app, "GuiZeHuaDengImageUrl");
		// Waits until the rules ImageView shows a bitmap that ImageLoader's memory cache holds for
		// the GuiZeHuaDengImageUrl online-config value, so it is that URL's picture and not some
		// other drawable.
		until("the rules picture", () -> rules.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils
				.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache())
				.contains(((BitmapDrawable) rules.getDrawable()).getBitmap()));
		View pair = rows(lv).getView(1, null, lv);
		// The first pair puts 花灯14 on the left with 28 votes and 花灯13 on the right.
		assertEquals("花灯14", text(pair, R.id.tv_title));
		assertEquals("花灯13", text(pair, R.id.tv_title_right));
		assertEquals("28", text(pair, R.id.tv_piao));
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick(); // the list's footer: more
		settle();
		// The 25 lanterns make 12 full pairs and one half pair, plus the rules row: 14 rows, the
		// last with its right half invisible.
		assertEquals(14, rows(lv).getCount());
		assertEquals(View.INVISIBLE, rows(lv).getView(13, null, lv).findViewById(R.id.rl_right).getVisibility());

		// a guest's vote sends him to log in; back, the list knows him
		pair.findViewById(R.id.bn_toupiao).performClick();
		logIn(next(fair, LoginActivity.class));
		// After logging in, the list reloads from its first page: the rules row and ten pairs
		// again.
		assertEquals(11, rows(lv).getCount());
		pair = rows(lv).getView(1, null, lv);
		pair.findViewById(R.id.bn_toupiao).performClick();
		settle();
		assertEquals("赞~！眼光不错哦！", toast());
		// The vote raises the row's count from 28 to 29 in place; a second tap is refused, and the
		// server's saygood stays 29.
		assertEquals("29", text(pair, R.id.tv_piao));
		pair.findViewById(R.id.bn_toupiao).performClick();
		settle();
		assertEquals("赞过了，看看其他的吧！", toast());
		assertEquals(29, StubData.find("pics", "id", "14").get("saygood").getAsInt());
		// another visit: the server tells the like
		PicHuaDengActivity again = Robolectric.buildActivity(PicHuaDengActivity.class, fair.getIntent()).setup().get();
		settle();
		ListView lv2 = (ListView) again.findViewById(R.id.xl_pic);
		rows(lv2).getView(1, null, lv2).findViewById(R.id.bn_toupiao).performClick();
		settle();
		assertEquals("赞过了，看看其他的吧！", toast());
	}

	@Test
	public void takeAPictureOrPickOneForTheUpload() throws Exception {
		Activity home = Robolectric.setupActivity(Activity.class);
		// The photo entry of the same tag view opens PicHuaDengActivity with its camera button,
		// which leads to PhotoDialogActivity.
		new DengHuiTagView(home, home.getLayoutInflater()).getView().findViewById(R.id.iv_zhaopian).performClick();
		PicHuaDengActivity photos = next(home, PicHuaDengActivity.class);
		settle();
		click(photos, R.id.ib_zhaoxiang);
		PhotoDialogActivity dialog = next(photos, PhotoDialogActivity.class);

		// the phone's pictures: the two on it, newest first
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		for (String name : new String[] { "lamps.jpg", "spring.jpg" }) {
			// Inserting through the content resolver reaches Media.insert, so these two files are
			// exactly what the picker's query returns.
			app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					Media.values(photo(new File(dcim, name)).getPath()));
		}
		click(dialog, R.id.iv_photo);
		LoctionPicActivity local = next(dialog, LoctionPicActivity.class);
		GridView grid = (GridView) local.findViewById(R.id.gv_pic);
		assertEquals(2, grid.getAdapter().getCount());
		// spring.jpg was inserted last, so the reversed cursor lists it first; position 1, the one
		// picked, is lamps.jpg.
		assertEquals("spring.jpg", text(grid.getAdapter().getView(0, null, grid), R.id.tv_name));
		grid.performItemClick(null, 1, 0);
		// Returning from the picker makes the dialog open the upload form with the picked path and
		// type 4, id 1 as extras.
		back(local, dialog);
		PicUpLoadActivity upload = next(dialog, PicUpLoadActivity.class);
		assertEquals(new File(dcim, "lamps.jpg").getPath(), upload.getIntent().getStringExtra("picPath"));
		assertEquals("4", upload.getIntent().getStringExtra("type"));
		assertEquals("1", upload.getIntent().getStringExtra("id"));
		// The form shows the picked file in iv_pic as a bitmap.
		assertTrue(((ImageView) upload.findViewById(R.id.iv_pic)).getDrawable() instanceof BitmapDrawable);
		// he leaves the form: the dialog closes too
		click(upload, R.id.ll_cencle);
		back(upload, dialog);
		assertTrue(dialog.isFinishing());

		// the camera writes into a new file under pic/; without a picture the dialog stays
		click(photos, R.id.ib_zhaoxiang);
		dialog = next(photos, PhotoDialogActivity.class);
		click(dialog, R.id.iv_camera);
		Intent camera = shadowOf(dialog).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent's output URI came from Media, so output() gives the target file, which
		// already exists under the app's pic folder before any picture is taken.
		File shot = media.output(camera);
		assertEquals(new File(Values.SDCARD_FILE("pic")), shot.getParentFile());
		assertTrue(shot.exists());
		shadowOf(dialog).receiveResult(camera, Activity.RESULT_CANCELED, null);
		// A cancelled camera leaves the dialog open and starts nothing further.
		assertFalse(dialog.isFinishing());
		assertNull(shadowOf(dialog).getNextStartedActivity());

		// the dialog is made anew, a millisecond later, while the camera is in front: its picture goes on
		ActivityController<PhotoDialogActivity> remade = Robolectric.buildActivity(PhotoDialogActivity.class,
				dialog.getIntent()).setup();
		click(remade.get(), R.id.iv_camera);
		camera = shadowOf(remade.get()).getNextStartedActivity();
		shot = photo(media.output(camera));
		// Real time and Robolectric's clock both move on 5 ms before recreate(), so anything the
		// new instance derives from the time differs from the first instance's; the OK result must
		// still carry the file that the first instance chose.
		Thread.sleep(5);
		SystemClock.sleep(5);
		remade.recreate();
		shadowOf(remade.get()).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(shot.getPath(), shadowOf(remade.get()).getNextStartedActivity().getStringExtra("picPath"));
	}

	@Test
	public void uploadNeedsALoginAndATitleThenIsListed() throws Exception {
		PicShiJingActivity area = pictures("4", "1"); // the bottom bar's pictures
		click(area, R.id.ib_zhaoxiang);
		PhotoDialogActivity dialog = next(area, PhotoDialogActivity.class);
		click(dialog, R.id.iv_camera);
		Intent camera = shadowOf(dialog).getNextStartedActivity();
		// The JPEG is written into the camera's target before the OK result, as a real camera
		// would have done.
		File shot = photo(media.output(camera));
		shadowOf(dialog).receiveResult(camera, Activity.RESULT_OK, null);
		PicUpLoadActivity upload = next(dialog, PicUpLoadActivity.class);
		assertEquals(shot.getPath(), upload.getIntent().getStringExtra("picPath"));
		assertFalse(dialog.isFinishing()); // it waits for the upload's result

		type(upload, R.id.ed_biaoqian, "泉边花灯");
		click(upload, R.id.ll_ok); // a guest
		// A guest's submit is refused with the login toast, and the login screen is started.
		assertEquals("请先登录", toast());
		logIn(next(upload, LoginActivity.class));
		// Once logged in, the form fills the author field with the user's name.
		assertEquals("游客小李", text(upload, R.id.ed_auther));
		type(upload, R.id.ed_biaoqian, "");
		click(upload, R.id.ll_ok);
		// An empty title is refused before anything is sent.
		assertEquals("请编辑名称", toast());
		type(upload, R.id.ed_biaoqian, "泉边花灯");
		click(upload, R.id.ll_ok);
		settle();
		assertEquals("图片上传成功", toast());
		back(upload, dialog);
		back(dialog, area);
		settle();
		// Closing the form and the dialog returns to the area screen, which reloads: the 8
		// data-set pictures plus the upload make 9, with the new one first.
		assertEquals(9, grid(area, 0).getAdapter().getCount());
		assertEquals("泉边花灯", name(grid(area, 0), 0));
		JsonObject row = StubData.find("pics", "title", "泉边花灯");
		assertEquals("游客小李", row.get("author").getAsString());
		// The uploaded row is stored under the area's id 1 as its rid.
		assertEquals("1", row.get("rid").getAsString());
		assertEquals(shot.getPath(), grid(area, 2).getAdapter().getItem(0)); // mine, newest first
	}

	@Test
	public void shareASetOfPicturesAndSaveTheQrPicture() throws Exception {
		String info = "趵突泉花灯会今晚开幕，五十组花灯沿泉池排开，欢迎大家来看灯、猜灯谜、拍照片，一起过元宵节！";
		SinaFenXiangActivity share = Robolectric.buildActivity(SinaFenXiangActivity.class,
				new Intent(app, SinaFenXiangActivity.class).putExtra("info", info)).setup().get();
		settle();
		// The info text is cut to its first 40 characters, and "..." is appended.
		assertEquals(info.substring(0, 40) + "...", text(share, R.id.et_content));
		List<String> taken = new ArrayList<String>();
		// Three rounds of add and camera: rounds 0 and 2 write a JPEG and return OK, while round 1
		// cancels and the test finishes the dialog itself, so two pictures are added.
		for (int n = 0; n < 3; n++) {
			share.findViewById(R.id.sina_add).performClick();
			PhotoDialogActivity dialog = next(share, PhotoDialogActivity.class);
			click(dialog, R.id.iv_camera);
			Intent camera = shadowOf(dialog).getNextStartedActivity();
			if (n == 1) { // no picture taken: the dialog is left without one
				shadowOf(dialog).receiveResult(camera, Activity.RESULT_CANCELED, null);
				dialog.finish();
			} else {
				taken.add(photo(media.output(camera)).getPath());
				shadowOf(dialog).receiveResult(camera, Activity.RESULT_OK, null);
			}
			back(dialog, share);
			settle();
		}
		// Two levels up from the add tile is the view that holds the picture tiles, so its child
		// count covers the tiles and the add tile.
		ViewGroup page = (ViewGroup) share.findViewById(R.id.sina_add).getParent().getParent();
		assertEquals(3, page.getChildCount()); // two pictures and the add tile
		click(share, R.id.tv_fenxiang);
		assertEquals("分享成功", toast());
		List<String> shared = new ArrayList<String>();
		for (UMImage image : UMServiceFactory.getUMSocialService("com.umeng.share").getShareImages()) {
			shared.add(image.getImage());
		}
		// The share service's list may hold images from earlier shares, so only its last two
		// entries are compared with the taken paths, in order.
		assertEquals(taken, shared.subList(shared.size() - 2, shared.size()));
		assertTrue(UMServiceFactory.getUMSocialService("com.umeng.share").getShareContent().startsWith(info.substring(0, 40)));

		WeixinGZHActivity qr = Robolectric.setupActivity(WeixinGZHActivity.class);
		qr.findViewById(R.id.iv_pic).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 保存图片
		assertEquals("保存成功", toast());
		// The QR picture is saved under a fixed name in DCIM/Camera; a non-empty file shows that
		// it was written.
		File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/dralaro_ewm_weixin.png");
		assertTrue(saved.length() > 0);
		qr.findViewById(R.id.iv_pic).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 分享图片
		settle();
		assertEquals("分享成功", toast());
	}
}

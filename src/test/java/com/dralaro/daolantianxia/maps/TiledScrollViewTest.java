package com.dralaro.daolantianxia.maps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dralaro.smart_baotuquanhuadenghui.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The offline map shows, for its zoom level, the tiles under the viewport plus one more to the
 * right and below, read from the level's files (%row% = tile column x, %col% = tile row y), and
 * loads a tile only once.
 */
@RunWith(RobolectricTestRunner.class)
public class TiledScrollViewTest {

	@Test
	public void showsTheTilesOfTheLevelUnderTheViewport() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		File dir = new File(activity.getFilesDir(), "site");
		new File(dir, "map").mkdirs();
		// Tile file x_y holds a (10+x) x (10+y) image, so a tile's size tells which file it came from.
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 4; y++) {
				ImageIO.write(new BufferedImage(10 + x, 10 + y, BufferedImage.TYPE_INT_ARGB), "png",
						new File(dir, "map/t_100_" + x + "_" + y + ".png"));
			}
		}
		MapMain mapMain = MapMain.getMapMain(activity);
		mapMain.setMapPath(dir.getPath() + "/");
		mapMain.setRate(1f);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.image_width, "200").addAttribute(R.attr.image_height, "200")
				.addAttribute(R.attr.tile_width, "100").addAttribute(R.attr.tile_height, "100")
				.addAttribute(R.attr.file_pattern, "map/t_25_%row%_%col%.png").build();
		TiledScrollView map = new TiledScrollView(activity, attrs);
		map.addConfigurationSet(TiledScrollView.ZoomLevel.LEVEL_2,
				new ConfigurationSet("map/t_100_%row%_%col%.png", 100, 100, 400, 400));
		activity.setContentView(map, new ViewGroup.LayoutParams(100, 100));
		idle();

		map.UpdateZoom(TiledScrollView.ZoomLevel.LEVEL_2);
		idle();
		assertEquals("[0,0, 0,1, 1,0, 1,1]", tiles(map));

		map.scrollTo(100, 100);
		idle();
		assertEquals("[0,0, 0,1, 1,0, 1,1, 1,2, 2,1, 2,2]", tiles(map));

		// A drag: each move event loads the tiles it uncovers, each tile shown once.
		long t = SystemClock.uptimeMillis();
		int[] path = { 100, 0, -10, -20, -20 };
		for (int n = 0; n < path.length; n++) {
			int action = n == 0 ? MotionEvent.ACTION_DOWN : n < path.length - 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * n, action, path[n], path[n], 0));
		}
		idle();
		assertEquals("[0,0, 0,1, 1,0, 1,1, 1,2, 2,1, 2,2, 2,3, 3,2, 3,3]", tiles(map));
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The tiles in the tile layer as "x,y", checking that each shows file x_y at (x, y) */
	private String tiles(TiledScrollView map) {
		ViewGroup layer = (ViewGroup) map.getChildAt(0);
		TreeSet<String> set = new TreeSet<String>();
		String[] all = new String[layer.getChildCount()];
		for (int i = 0; i < layer.getChildCount(); i++) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layer.getChildAt(i).getLayoutParams();
			int x = lp.leftMargin / 100, y = lp.topMargin / 100;
			assertEquals(10 + x, lp.width);
			assertEquals(10 + y, lp.height);
			all[i] = x + "," + y;
			set.add(all[i]);
		}
		// No tile is loaded twice.
		assertEquals(set.size(), all.length);
		return set.toString();
	}
}

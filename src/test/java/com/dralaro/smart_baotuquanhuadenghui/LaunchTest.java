package com.dralaro.smart_baotuquanhuadenghui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dralaro.stubserver.AppStart;
import com.dralaro.stubserver.StubServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The launch: the splash waits for a position, then opens help on the first launch (its last page
 * leads to the home screen, MainJQActivity for app type 2) and the home screen on later launches;
 * without network it shows only the no-network dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@ClassRule
	public static StubServer.Running server = new StubServer.Running();

	private final AppStart device = new AppStart();

	@Test
	public void firstLaunchShowsHelpThenHomeLaterLaunchesGoHome() throws Exception {
		device.network(true);
		device.position(36.6612, 117.0163);

		Activity help = device.launch(2500);
		assertEquals(HelpActivity.class, help.getClass());
		ViewPager pages = AppStart.find(help.getWindow().getDecorView(), ViewPager.class, false);
		pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
		device.run(200);
		AppStart.find(help.getWindow().getDecorView(), TextView.class, true).performClick();
		assertEquals(MainJQActivity.class, device.run(500).getClass());
		device.close();

		assertEquals(MainJQActivity.class, device.launch(2500).getClass());
	}

	@Test
	public void withoutNetworkOnlyTheDialogShows() throws Exception {
		device.network(false);
		device.position(36.6612, 117.0163);

		assertEquals(ScreenActivity.class, device.launch(2500).getClass());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
	}

	@Test
	public void splashWaitsForAPosition() throws Exception {
		device.network(true);

		assertEquals(ScreenActivity.class, device.launch(2500).getClass());

		device.position(36.6612, 117.0163);
		assertEquals(HelpActivity.class, device.run(4500).getClass());
	}
}

package com.dralaro.stubserver;

/*
 * Stand-in for the device that runs the app (Robolectric is the host here): gives it network and a
 * position, launches it from the launcher, creates and starts the services it asks for, opens the
 * activities it starts, destroys those that finish, and lets the main looper and its clock run.
 *
 * Start (runs the app twice, printing the screen each launch reaches and the texts it shows):
 *   mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * Its name matches none of surefire's default includes, so the plain `mvn -B test` does not run it.
 */

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	private static final long STEP = 50;

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<ComponentName, ServiceController<? extends Service>>();
	private int startId;

	@Test
	public void start() throws Exception {
		StubServer.start();
		try {
			network(true);
			position(36.6612, 117.0163);
			for (int launch = 1; launch <= 2; launch++) {
				Activity screen = launch(3000);
				print("launch " + launch, screen);
				ViewPager pages = find(screen.getWindow().getDecorView(), ViewPager.class, false);
				if (pages != null) {
					// the help pages: swipe to the last one and tap its button
					pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
					run(500);
					print("last page", screen);
					find(screen.getWindow().getDecorView(), TextView.class, true).performClick();
					print("then", run(3000));
				}
				close();
			}
		} finally {
			StubServer.stop();
		}
	}

	/** Network on (a connected Wi-Fi) or off (disconnected). */
	public void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, on,
				on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** A GPS fix as the device's last known location. */
	public void position(double lat, double lng) {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** The launcher's tap on the app's icon; runs the app for ms and returns the screen on top. */
	public Activity launch(long ms) throws Exception {
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		return run(ms);
	}

	/**
	 * Lets the app run for ms (real time, and the main looper's clock with it): starts the services
	 * it asks for, stops those it stops, opens the activities it starts, destroys the activities that
	 * finish. Returns the screen on top.
	 */
	@SuppressWarnings("unchecked")
	public Activity run(long ms) throws Exception {
		for (long t = 0; t < ms; t += STEP) {
			Thread.sleep(STEP);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
			Intent i;
			while ((i = shadowOf(app).getNextStartedService()) != null) {
				ServiceController<? extends Service> s = services.get(i.getComponent());
				if (s == null) {
					s = Robolectric.buildService((Class<? extends Service>) Class.forName(i.getComponent().getClassName()), i).create();
					services.put(i.getComponent(), s);
				}
				s.withIntent(i).startCommand(0, ++startId);
			}
			while ((i = shadowOf(app).getNextStoppedService()) != null) {
				ServiceController<? extends Service> s = services.remove(i.getComponent());
				if (s != null) {
					s.destroy();
				}
			}
			while ((i = shadowOf(app).getNextStartedActivity()) != null) {
				open(i);
			}
			for (ActivityController<? extends Activity> a : new ArrayList<ActivityController<? extends Activity>>(activities)) {
				if (a.get().isFinishing()) {
					a.pause().stop().destroy();
					activities.remove(a);
				}
			}
		}
		return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	private void open(Intent i) throws Exception {
		if (i.getComponent() == null || !app.getPackageName().equals(i.getComponent().getPackageName())) {
			return; // another app's screen (e.g. the system settings): not on this device
		}
		ActivityController<? extends Activity> below = activities.isEmpty() ? null : activities.get(activities.size() - 1);
		if (below != null && !below.get().isFinishing()) {
			below.pause();
		}
		activities.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup());
		if (below != null && !below.get().isFinishing()) {
			below.stop();
		}
	}

	/** The app leaves: its screens and services are destroyed (its process, and so its statics, stay). */
	public void close() {
		for (int n = activities.size() - 1; n >= 0; n--) {
			ActivityController<? extends Activity> a = activities.remove(n);
			if (!a.get().isFinishing()) {
				a.pause();
			}
			a.stop().destroy();
		}
		for (ServiceController<? extends Service> s : services.values()) {
			s.destroy();
		}
		services.clear();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts on screen: shown TextViews of the screen and of a dialog over it, in tree order. */
	public static List<String> texts(Activity screen) {
		List<String> texts = new ArrayList<String>();
		collect(screen.getWindow().getDecorView(), texts);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			collect(d.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int n = 0; n < ((ViewGroup) v).getChildCount(); n++) {
				collect(((ViewGroup) v).getChildAt(n), texts);
			}
		}
	}

	/** The first shown view of a type in tree order, a clickable one if asked. */
	public static <T extends View> T find(View v, Class<T> type, boolean clickable) {
		if (!v.isShown()) {
			return null;
		}
		if (type.isInstance(v) && (!clickable || v.hasOnClickListeners())) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int n = 0; n < ((ViewGroup) v).getChildCount(); n++) {
				T found = find(((ViewGroup) v).getChildAt(n), type, clickable);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void print(String step, Activity screen) {
		System.out.println(step + ": " + (screen == null ? "no screen" : screen.getClass().getSimpleName()));
		if (screen != null) {
			for (String text : texts(screen)) {
				System.out.println("  " + text);
			}
		}
	}
}

package com.dralaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.smart_baotuquanhuadenghui.user.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared by the job tests: drives screens as a user does and lets the app's background work finish.
 */
public final class JobTestSupport {

	private JobTestSupport() {
	}

	/**
	 * Runs the main looper until the app is quiet: no AsyncTask running or queued and nothing due on
	 * the looper (a task's result may start the next task). Fails after 20 s.
	 */
	public static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 20000;
		for (int quiet = 0; quiet < 3;) {
			assertTrue("the app is still busy", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
			Thread.sleep(10);
		}
	}

	/** Runs the main looper until the condition holds (work on other threads, e.g. image loading). Fails after 20 s. */
	public static void until(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("no " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** The screen that from started last, opened with its intent as the device would open it. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull(type.getSimpleName() + " not started", i);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/** Hands the result of a screen that closed to the screen that started it for a result. */
	public static void back(Activity from, Activity to) {
		assertTrue(from.getClass().getSimpleName() + " still open", from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Types into a field as a user: the focus moves there (leaving the field before), then the text. */
	public static void type(Activity a, int id, String text) {
		EditText field = (EditText) a.findViewById(id);
		assertTrue(field.requestFocus());
		field.setText(text);
	}

	/** Logs in there as the stub server's demo user; the login screen then closes. */
	public static void logIn(LoginActivity login) throws InterruptedException {
		type(login, R.id.ed_email, "demo@tourguide.example");
		type(login, R.id.ed_password, "demo123"); // leaving the email field checks it
		settle();
		click(login, R.id.bn_login);
		settle();
		assertTrue(login.isFinishing()); // its own RegistSuccessReceiver closed it
	}

	public static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}

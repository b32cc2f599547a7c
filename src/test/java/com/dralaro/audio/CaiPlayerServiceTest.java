/*
 * Drives CaiPlayerService with start intents as the guide map does and checks which broadcasts
 * each command sends. The test first registers a 60-second media file with Robolectric's media
 * player shadow. It then creates data.db with an audio row that links viewpoint 7 to that file, so
 * the play command can resolve it. One service instance receives all four commands in order. send
 * clears earlier broadcasts and then advances the looper a little over two seconds. broadcasts
 * reduces the sent intents to their distinct actions in first-seen order.
 */
package com.dralaro.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.dralaro.values.Values;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The guide map drives the spot audio with "MSG" start intents: 1 plays a spot's audio, 2 pauses,
 * 4 continues, 3 stops. The map follows the player through MUSIC_START, MUSIC_STOP and the
 * per-second MUSIC_CURRENT progress.
 */
@RunWith(RobolectricTestRunner.class)
public class CaiPlayerServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void playPauseContinueStop() {
		// Setting JD_PATH to "site" makes the built path match the file name that the audio row
		// names.
		Values.JD_PATH = "site";
		String audio = Values.SDCARD_FILE(".JqData/site/audio") + "spot7.mp3";
		// Registering the data source with a 60000 ms duration lets the shadow player prepare and
		// play it; without this entry the shadow has no media for the path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The table is created in the app's own database named data.db with the columns the player
		// reads; length and delay are stored as text.
		SQLiteDatabase db = app.openOrCreateDatabase("data.db", 0, null);
		db.execSQL("create table audio(view_point_id text, file_name text, length text, delay_time text)");
		db.execSQL("insert into audio values('7', 'spot7.mp3', '60', '0')");
		db.close();

		// Created once so pause, continue and stop act on the player that play started.
		ServiceController<CaiPlayerService> service = Robolectric.buildService(CaiPlayerService.class).create();

		send(service, PlayerMsg.PLAY_MSG, "7");
		// Play must announce MUSIC_START and then at least one progress tick.
		assertEquals(Arrays.asList(PlayerMsg.MUSIC_START, PlayerMsg.MUSIC_CURRENT), broadcasts());

		send(service, PlayerMsg.PAUSE_MSG, null);
		assertEquals(Arrays.asList(PlayerMsg.MUSIC_STOP), broadcasts());

		send(service, PlayerMsg.CONTINUE_MSG, null);
		assertEquals(Arrays.asList(PlayerMsg.MUSIC_START, PlayerMsg.MUSIC_CURRENT), broadcasts());

		send(service, PlayerMsg.STOP_MSG, null);
		assertEquals(Arrays.asList(PlayerMsg.MUSIC_STOP), broadcasts());

		// the system restarts the sticky service without an intent
		Robolectric.buildService(CaiPlayerService.class).create().get().onStartCommand(null, 0, 1);
	}

	private void send(ServiceController<CaiPlayerService> service, int msg, String id) {
		// Clearing first means each check sees only the broadcasts caused by this command.
		shadowOf(app).clearBroadcastIntents();
		Intent intent = new Intent("com.dralaro.audio.MUSIC_SERVICE").putExtra("MSG", msg);
		if (id != null) {
			intent.putExtra("id", id);
		}
		service.withIntent(intent).startCommand(0, 1);
		// A playing player reports progress every second; a paused or stopped one does not.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
	}

	private List<String> broadcasts() {
		// The set keeps first-seen order and collapses repeated MUSIC_CURRENT ticks into one
		// entry, so the asserted lists stay short and do not depend on the tick count.
		Set<String> actions = new LinkedHashSet<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			actions.add(i.getAction());
		}
		return new ArrayList<String>(actions);
	}
}

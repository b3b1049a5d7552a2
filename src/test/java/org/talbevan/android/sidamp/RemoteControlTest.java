/*
 * Drives playback without the screen: the foreground notification's actions (sent as
 * PendingIntents), media button key events through AppDriver, and a headset-unplug broadcast.
 * loadTuneA writes two tunes, launches the app and loads the first, so both next and previous file
 * have a target. Each step is checked by polling the playing helper, or the song number, with
 * runUntil.
 */
package org.talbevan.android.sidamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talbevan.android.sidamp.persistence.Preferences;

/** The notification's actions, media buttons and the headset drive the player. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

    private AppDriver app;

    @After
    public void stop() {
        // app is null if loadTuneA failed before launch.
        if (app != null) {
            app.stop();
        }
    }

    private PlaybackService service() {
        return app.service.get();
    }

    /**
     * Polled by runUntil; true only when both the shown title and the play state match.
     */
    private BooleanSupplier playing(String title, boolean playing) {
        return () -> title.equals(app.title())
                && service().isPlayerPlaying() == playing;
    }

    private void action(int index) throws PendingIntent.CanceledException {
        // Uses the notification currently in the foreground, because the service replaces it as
        // state changes. run(20) lets the sent intent be handled.
        shadowOf(service()).getLastForegroundNotification().actions[index].actionIntent.send();
        app.run(20);
    }

    /** Two tunes in /SidAMP/Demo; the app starts and loads the first from BROWSE. */
    private void loadTuneA() throws IOException {
        for (String name : new String[] {"A", "B"}) {
            File tune = new File(Environment.getExternalStorageDirectory(), "SidAMP/Demo/Tune_" + name + ".sid");
            tune.getParentFile().mkdirs();
            Files.write(tune.toPath(), Tunes.psid("Tune " + name, "Tester", "2026 Test"));
        }
        // Set before launch so the app reads it at start.
        new Preferences(RuntimeEnvironment.getApplication()).setCheckForHvscEnabled(false);
        app = AppDriver.launch();
        app.tap("BROWSE");
        app.tap("/Demo");
        app.tap("Tune_A.sid");
    }

    @Test
    public void notificationActionsDriveThePlayer() throws Exception {
        loadTuneA();

        Notification notification = shadowOf(service()).getLastForegroundNotification();
        assertEquals("Tune A", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tester", notification.extras.getString(Notification.EXTRA_TEXT));
        // As used below: 0 previous file, 1 previous song, 2 play/pause, 3 next song, 4 next file.
        assertEquals(5, notification.actions.length);

        action(2);
        app.runUntil(playing("Tune A", true), 5000);
        action(2);
        app.runUntil(playing("Tune A", false), 5000);
        action(2);
        app.runUntil(playing("Tune A", true), 5000);
        action(3);
        app.runUntil(() -> service().getCurrentSong() == 2 && service().isPlayerPlaying(), 5000);
        action(1);
        app.runUntil(() -> service().getCurrentSong() == 1 && service().isPlayerPlaying(), 5000);
        action(4);
        app.runUntil(playing("Tune B", true), 5000);
        action(0);
        app.runUntil(playing("Tune A", true), 5000);
    }

    @Test
    public void mediaButtonsAndHeadsetDriveThePlayer() throws Exception {
        loadTuneA();

        app.mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        app.runUntil(playing("Tune A", true), 5000);
        // A NEXT pressed right after play still leaves Tune A playing 200 ms later. After a
        // further 400 ms, a NEXT moves to Tune B. Later presses are kept 600 ms apart.
        app.mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        app.live(200);
        assertTrue(playing("Tune A", true).getAsBoolean());
        app.live(400);
        app.mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        app.runUntil(playing("Tune B", true), 5000);
        app.live(600);
        app.mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        app.runUntil(playing("Tune A", true), 5000);
        app.live(600);
        app.mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        app.runUntil(playing("Tune A", false), 5000);
        app.live(600);
        app.mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        app.runUntil(playing("Tune A", true), 5000);

        // ACTION_HEADSET_PLUG with state 0 means unplugged, and playback must pause.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        app.runUntil(playing("Tune A", false), 5000);
        assertFalse(service().isPlayerPlaying());
    }
}

/*
 * Drives the whole app through AppDriver the way a user would. Each test writes hand-made PSID
 * tunes into the SidAMP folder on external storage, launches the app and taps labels or grid
 * cells. It then checks the screen text, the bound PlaybackService's state, saved Preferences and
 * the samples that ShadowPcmAudioTrack recorded. setUp prepares preferences and the static audio
 * peak before a test launches, and stop tears the app down afterwards. Playback runs on its own
 * time, so tests either poll with runUntil (up to 5000 ms) or let the app run for a fixed time
 * with live before asserting.
 */
package org.talbevan.android.sidamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talbevan.android.sidamp.persistence.Preferences;

/**
 * Browse, the player bar, song lengths, player settings and the oscilloscope, as a user taps them
 * on the portrait screen (24x40): the player bar's buttons are on rows 37-38 at columns 5-6
 * (previous file), 8-9 (previous song), 11-12 (play/pause), 14-15 (next song), 17-18 (next file).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Grid coordinates for tap(column, row). Each constant is the left column of a two-column
     * button.
     */
    private static final int BUTTONS_ROW = 37;
    private static final int PREV_FILE = 5;
    private static final int PREV_SONG = 8;
    private static final int PLAY_PAUSE = 11;
    private static final int NEXT_SONG = 14;
    private static final int NEXT_FILE = 17;

    private AppDriver app;
    private Preferences preferences;

    @Before
    public void setUp() {
        // Settings are written before AppDriver.launch, so the app finds them when it starts.
        preferences = new Preferences(RuntimeEnvironment.getApplication());
        preferences.setCheckForHvscEnabled(false);
        // The peak is static and outlives a test, so it is cleared here; otherwise a loud earlier
        // test could satisfy a later peak() > 1000 wait.
        ShadowPcmAudioTrack.reset();
    }

    @After
    public void stop() {
        // app is still null if a test fails before launching.
        if (app != null) {
            app.stop();
        }
    }

    private static void write(String path, byte[] data) throws IOException {
        // Paths start with "/": "/Demo/Tune_A.sid" becomes <external
        // storage>/SidAMP/Demo/Tune_A.sid. mkdirs creates any missing folders first.
        File file = new File(Environment.getExternalStorageDirectory(), "SidAMP" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    private PlaybackService service() {
        return app.service.get();
    }

    /** Opens BROWSE, the folder, and taps the tune. */
    private void browseAndLoad(String folder, String tune) {
        app.tap("BROWSE");
        app.tap(folder);
        app.tap(tune);
    }

    @Test
    public void browseListsFoldersFirstAndLoadsATune() throws Exception {
        // One tune in a subfolder and one loose in the root, so the root list holds both a folder
        // and a file to order.
        write("/Demo/Tune_A.sid", Tunes.psid("Tune A", "Tester", "2026 Test"));
        write("/Loose.sid", Tunes.psid("Loose", "Tester", "2026 Test"));
        app = AppDriver.launch();

        app.tap("BROWSE");
        String list = app.text();
        assertTrue(list, list.indexOf("/..") < list.indexOf("/Demo"));
        // Folders such as /playlists are listed before loose files.
        assertTrue(list, list.indexOf("/playlists") < list.indexOf("Loose.sid"));
        app.tap("/Demo");
        assertTrue(app.text(), app.text().contains("Tune_A.sid"));
        app.tap("/..");
        assertTrue(app.text(), app.text().contains("Loose.sid"));
        app.tap("/Demo");
        app.tap("Tune_A.sid");
        // Loading a tune shows "title - author" from its header.
        assertTrue(app.text(), app.text().contains("Tune A - Tester"));

        app.tap("PLAYER");
        String info = app.text();
        assertTrue(info, info.contains("FORMAT: PSID"));
        // The Tunes header declares 2 songs with song 1 as the start song, shown as "2 (1)".
        assertTrue(info, info.contains("SONGS: 2 (1)"));
        assertTrue(info, info.contains("INIT: $1000"));
        assertTrue(info, info.contains("PLAY: $1031"));
        assertTrue(info, info.contains("SID: 6581"));
    }

    @Test
    public void playerBarPlaysPausesAndStepsThroughSongsAndFiles() throws Exception {
        write("/Demo/Tune_A.sid", Tunes.psid("Tune A", "Tester", "2026 Test"));
        write("/Demo/Tune_B.sid", Tunes.psid("Tune B", "Tester", "2026 Test"));
        app = AppDriver.launch();
        browseAndLoad("/Demo", "Tune_A.sid");

        // Waiting for a peak above 1000 shows that samples are really being written, not just that
        // a flag is set.
        app.tap(PLAY_PAUSE, BUTTONS_ROW);
        app.runUntil(() -> ShadowPcmAudioTrack.peak() > 1000, 5000);
        assertTrue(service().isPlayerPlaying());
        app.tap(PLAY_PAUSE, BUTTONS_ROW);
        assertFalse(service().isPlayerPlaying());
        app.tap(PLAY_PAUSE, BUTTONS_ROW);
        assertTrue(service().isPlayerPlaying());

        app.tap(NEXT_SONG, BUTTONS_ROW);
        app.runUntil(() -> service().getCurrentSong() == 2 && service().isPlayerPlaying(), 5000);
        // On the last song, a further next-song tap keeps song 2; live(200) gives the tap time to
        // take effect before the check.
        app.tap(NEXT_SONG, BUTTONS_ROW);
        app.live(200);
        assertEquals(2, service().getCurrentSong());
        app.tap(PREV_SONG, BUTTONS_ROW);
        app.runUntil(() -> service().getCurrentSong() == 1 && service().isPlayerPlaying(), 5000);
        // Likewise, previous-song on song 1 stays on song 1.
        app.tap(PREV_SONG, BUTTONS_ROW);
        app.live(200);
        assertEquals(1, service().getCurrentSong());

        // Next and previous file step between the two tunes in /Demo and start the new tune
        // playing.
        app.tap(NEXT_FILE, BUTTONS_ROW);
        app.runUntil(() -> "Tune B".equals(app.title()) && service().isPlayerPlaying(), 5000);
        app.tap(PREV_FILE, BUTTONS_ROW);
        app.runUntil(() -> "Tune A".equals(app.title()) && service().isPlayerPlaying(), 5000);
    }

    @Test
    public void songLengthsComeFromSonglengthsAndPlayOnToTheEndOfTheList() throws Exception {
        // Songlengths.md5 lies in DOCUMENTS under /Lengths. Each entry gives one length per song,
        // so Tune A's songs last 0:02 and 0:01 and Tune B's songs last 0:01 each.
        write("/Lengths/DOCUMENTS/Songlengths.md5", ("[Database]\n"
                + "; /MUSICIANS/Tune_A.sid\n0123456789abcdef0123456789abcdef=0:02 0:01\n"
                + "; /MUSICIANS/Tune_B.sid\nfedcba9876543210fedcba9876543210=0:01 0:01\n").getBytes());
        write("/Lengths/MUSICIANS/Tune_A.sid", Tunes.psid("Tune A", "Tester", "2026 Test"));
        write("/Lengths/MUSICIANS/Tune_B.sid", Tunes.psid("Tune B", "Tester", "2026 Test"));
        write("/Demo/Tune_C.sid", Tunes.psid("Tune C", "Tester", "2026 Test"));
        // Tunes with no entry take this default of 5 minutes, which is shown as 5:00 for Tune_C.
        preferences.setDefaultSongLength(5);
        app = AppDriver.launch();

        browseAndLoad("/Demo", "Tune_C.sid");
        assertTrue(app.text(), app.text().contains("5:00"));
        // After the load the browser is still in /Demo, so it goes up and into the tree that has
        // the database.
        app.tap("/..");
        app.tap("/Lengths");
        app.tap("/MUSICIANS");
        app.tap("Tune_A.sid");
        assertTrue(app.text(), app.text().contains("0:02"));

        // When song 1 (2 s) ends, play moves to song 2, then on to Tune B. When Tune B's song 2
        // ends, the player stops and the title stays Tune B.
        app.tap(PLAY_PAUSE, BUTTONS_ROW);
        app.runUntil(() -> service().getCurrentSong() == 2, 5000);
        app.runUntil(() -> "Tune B".equals(app.title()), 5000);
        app.runUntil(() -> service().getCurrentSong() == 2 && !service().isPlayerPlaying(), 5000);
        assertEquals("Tune B", app.title());
    }

    @Test
    public void playerSettingsChangeThePlayerAndAreKept() throws Exception {
        write("/Demo/Tune_A.sid", Tunes.psid("Tune A", "Tester", "2026 Test"));
        app = AppDriver.launch();
        browseAndLoad("/Demo", "Tune_A.sid");
        app.tap("PLAYER");
        app.tap(PLAY_PAUSE, BUTTONS_ROW);
        app.runUntil(() -> ShadowPcmAudioTrack.peak() > 1000, 5000);

        // Cell (21, 8) on the PLAYER page switches voice 1 off, and the choice is saved at once.
        app.tap(21, 8);
        assertFalse(preferences.isVoice1Enabled());
        assertQuietAfterTheClick();

        app.tap("MENU");
        // One tap moves AUTO to 6581, saved as 1. Playback has to resume before the label is read.
        app.tap("SID: AUTO");
        app.runUntil(() -> service().isPlayerPlaying(), 5000);
        assertEquals(1, preferences.getSidModel());
        assertTrue(app.text(), app.text().contains("SID: 6581"));
        app.tap("FILTER: OFF");
        assertEquals(1, preferences.getFilter());
        assertTrue(app.text(), app.text().contains("FILTER: ON 1"));
        // The app is relaunched on the same preferences. The voice must still be muted, so a new
        // play is quiet after the click.
        app.stop();

        app = AppDriver.launch();
        ShadowPcmAudioTrack.reset();
        browseAndLoad("/Demo", "Tune_A.sid");
        app.tap(PLAY_PAUSE, BUTTONS_ROW);
        assertQuietAfterTheClick();
        assertTrue(service().isPlayerPlaying());
    }

    /** A muted voice still clicks once (the 6581's DC step), then stays quiet. */
    private void assertQuietAfterTheClick() {
        // 700 ms lets the click pass. The peak is then reset and only the next 300 ms is measured,
        // against a limit of 100 rather than the audible level of 1000.
        app.live(700);
        ShadowPcmAudioTrack.reset();
        app.live(300);
        assertTrue("peak " + ShadowPcmAudioTrack.peak(), ShadowPcmAudioTrack.peak() < 100);
    }

    @Test
    public void oscilloscopeShowsTheWaveformTogglesItsSizeAndSkipsSilence() throws Exception {
        write("/Demo/Tune_A.sid", Tunes.psid("Tune A", "Tester", "2026 Test"));
        write("/Demo/Silent.sid", Tunes.silent("Silent"));
        // Skip on silence is set to 1 before launch, for the Silent tune loaded at the end.
        preferences.setSkipOnSilence(1);
        app = AppDriver.launch();
        browseAndLoad("/Demo", "Tune_A.sid");
        app.tap("PLAYER");
        app.tap(PLAY_PAUSE, BUTTONS_ROW);
        app.runUntil(() -> ShadowPcmAudioTrack.peak() > 1000, 5000);

        View visualization = app.main.get().findViewById(R.id.visualizationView);
        assertEquals(View.VISIBLE, visualization.getVisibility());
        // Clears the flag, delivers one capture and checks that the capture alone made the view
        // redraw.
        shadowOf(visualization).clearWasInvalidated();
        ShadowDeviceVisualizer.capture();
        assertTrue(shadowOf(visualization).wasInvalidated());
        // Lets the redraw reach the text screen.
        app.run(40);
        String[] rows = app.text().split("\n");
        boolean wave = false;
        // Looks for a "-" in rows 20 to 32, skipping row 26, so only a dash on any other row
        // counts as a drawn wave.
        for (int row = 20; row <= 32; row++) {
            wave |= row != 26 && rows[row].contains("-");
        }
        assertTrue(app.text(), wave);

        // Tapping cell (5, 22) in the scope area hides the info text and the view. A second tap
        // brings the info back.
        app.tap(5, 22);
        assertFalse(app.text(), app.text().contains("FORMAT"));
        assertEquals(View.GONE, visualization.getVisibility());
        app.tap(5, 22);
        assertTrue(app.text(), app.text().contains("FORMAT"));

        // The browser is still in /Demo, so Silent.sid can be tapped directly.
        app.tap("BROWSE");
        app.tap("Silent.sid");
        app.runUntil(() -> "Silent".equals(app.title()) && service().isPlayerPlaying(), 5000);
        // Each poll delivers a capture, so the app keeps receiving the silent tune's unchanging
        // output. The skip goes to song 2 of the same tune, not to the next file.
        app.runUntil(() -> {
            ShadowDeviceVisualizer.capture();
            return service().getCurrentSong() == 2 && service().isPlayerPlaying();
        }, 5000);
        assertEquals("Silent", app.title());
    }
}

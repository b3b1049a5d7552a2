package org.talbevan.android.sidamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.talbevan.android.sidamp.persistence.Preferences;

/**
 * The action menu's playlist, settings and about, the back button and the orientation, on the
 * portrait screen: MENU opens the menu, whose items stand on rows 4, 6, ... 20 from column 11.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Rows of the five menu items these tests use.
     */
    private static final int ADD = 12;
    private static final int REMOVE = 14;
    private static final int CLEAN_UP = 16;
    private static final int SETTINGS = 18;
    private static final int ABOUT = 20;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppDriver app;
    private HvscStandIn server;

    @After
    public void stop() {
        if (app != null) {
            app.stop();
        }
        if (server != null) {
            server.close();
        }
    }

    /**
     * Column 12 lands one cell inside each item's text, which starts at column 11.
     */
    private void menu(int row) {
        app.tap("MENU");
        app.tap(12, row);
    }

    /**
     * The path is appended as it is, so it must begin with a slash.
     */
    private static File sidAmp(String path) {
        return new File(Environment.getExternalStorageDirectory(), "SidAMP" + path);
    }

    @Test
    public void playlistAddsRemovesCleansUpAndPlays() throws Exception {
        // Collection 80 gets an extra Only80.sid that collection 81 lacks, so the clean-up below
        // meets one song present in both and one present in 80 only; the check is off, so no
        // server is needed.
        HvscStandIn.collection(sidAmp("/hvsc/80/C64Music"));
        Files.write(sidAmp("/hvsc/80/C64Music/DEMOS/Only80.sid").toPath(), Tunes.psid("Only 80", "Tester", "2026 Test"));
        HvscStandIn.collection(sidAmp("/hvsc/81/C64Music"));
        new Preferences(RuntimeEnvironment.getApplication()).setCheckForHvscEnabled(false);
        app = AppDriver.launch();

        menu(ADD);
        assertEquals("No song loaded", ShadowToast.getTextOfLatestToast());

        // Tapping each entry walks from BROWSE down into collection 80 and loads the tune.
        for (String entry : new String[] {"BROWSE", "/hvsc", "/80", "/C64Music", "/MUSICIANS", "/T", "/Tester", "Test_Tune.sid"}) {
            app.tap(entry);
        }
        menu(ADD);
        assertEquals("Added to Default", ShadowToast.getTextOfLatestToast());
        menu(ADD);
        assertEquals("Already in Default", ShadowToast.getTextOfLatestToast());
        // Three steps up lead from Tester to C64Music, then into DEMOS to load Only80.sid.
        for (String entry : new String[] {"/..", "/..", "/..", "/DEMOS", "Only80.sid"}) {
            app.tap(entry);
        }
        // Adding, removing and adding again leaves both songs in Default before the clean-up.
        menu(ADD);
        menu(REMOVE);
        assertEquals("Removed from Default", ShadowToast.getTextOfLatestToast());
        menu(ADD);

        for (File file : sidAmp("/hvsc/80").listFiles()) {
            // Reverse order puts each path after its children, so files and folders are deleted
            // deepest first and every folder is empty when its turn comes; hvsc/80 itself stays.
            Files.walk(file.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        menu(CLEAN_UP);
        assertEquals("Default cleaned up", ShadowToast.getTextOfLatestToast());
        String json = new String(Files.readAllBytes(sidAmp("/playlists/Default").toPath()), StandardCharsets.UTF_8);
        assertTrue(json, json.contains("/SidAMP/hvsc/81/C64Music" + HvscStandIn.TUNE));
        assertFalse(json, json.contains("Only80"));
        app.stop();

        // A new launch reads Default from storage, so the list and the loaded title show what the
        // clean-up saved.
        app = AppDriver.launch();
        app.tap("LISTS");
        assertFalse(app.text(), app.text().contains("Only80.sid"));
        app.tap("Test_Tune.sid");
        assertEquals("Test Tune", app.title());
    }

    @Test
    public void settingsChangeOnTapAndAreKept() {
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        // Starts with the check on, because the assertion below expects the taps to turn it off.
        preferences.setCheckForHvscEnabled(true);
        app = AppDriver.launch();
        menu(SETTINGS);
        assertTrue(app.text(), app.text().contains("[3] Song length min"));

        // Column 2 falls on the brackets of the settings on rows 7, 9, 11 and 13, and each tap
        // changes the setting on that row.
        app.tap(2, 7);
        app.tap(2, 9);
        for (int i = 0; i < 6; i++) {
            app.tap(2, 11);
        }
        app.tap(2, 13);
        assertTrue(preferences.isDefaultKeyboardEnabled());
        assertFalse(preferences.isCheckForHvscEnabled());
        assertEquals(1, preferences.getDefaultSongLength());
        assertEquals(1, preferences.getSkipOnSilence());
        app.stop();

        // The relaunch reads back the saved values.
        app = AppDriver.launch();
        menu(SETTINGS);
        assertTrue(app.text(), app.text().contains("[1] Song length min"));
        assertTrue(app.text(), app.text().contains("[1] Skip silence s"));
        assertTrue(app.text(), app.text().contains("[ ] Check for HVSC"));
    }

    @Test
    public void aboutBackAndOrientation() throws Exception {
        server = new HvscStandIn(81, HvscStandIn.collection(folder.newFolder("C64Music")));
        app = AppDriver.launch();
        app.runUntil(() -> app.text().contains("No HVSC found."), 10000);

        app.tap("BROWSE");
        app.tap("SEARCH");
        // The first back press only hides the on-screen keyboard, so the notice stays; the second
        // one closes it.
        app.main.get().onBackPressed();
        app.run(40);
        assertTrue("the keyboard goes first", app.text().contains("No HVSC found."));
        app.main.get().onBackPressed();
        app.run(40);
        assertFalse(app.text(), app.text().contains("No HVSC found."));

        menu(ABOUT);
        assertTrue(app.text(), app.text().contains("a SID music player"));
        app.tap("MENU");
        assertTrue(app.text(), app.text().contains("SETTINGS"));
        app.main.get().onBackPressed();
        app.run(40);
        assertFalse(app.text(), app.text().contains("SETTINGS"));

        // Lets 1.1 seconds pass on both the looper clock and the real clock before the back press.
        app.live(1100);
        app.main.get().onBackPressed();
        assertEquals("Press back again to leave", ShadowToast.getTextOfLatestToast());
        assertFalse(app.main.get().isFinishing());

        // Landscape keeps the 40 by 25 grid but puts the version and MENU together on row 1.
        RuntimeEnvironment.setQualifiers("+land");
        app.main.configurationChange();
        app.run(100);
        assertEquals(40, app.screen.getScreenWidth());
        assertEquals(25, app.screen.getScreenHeight());
        String[] rows = app.text().split("\n");
        assertEquals(25, rows.length);
        assertTrue(rows[1], rows[1].contains("SidAMP v1.2.4"));
        assertTrue(rows[1], rows[1].contains("MENU"));

        // A second press, right after the toast, finishes the activity.
        app.main.get().onBackPressed();
        assertTrue(app.main.get().isFinishing());
    }
}

package org.talbevan.android.sidamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.talbevan.android.sidamp.model.message.MessageProgressUpdate;
import org.talbevan.android.sidamp.persistence.Preferences;

@RunWith(RobolectricTestRunner.class)
public class HvscTest {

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

    private static File hvsc(int version) {
        return new File(Environment.getExternalStorageDirectory(), "SidAMP/hvsc/" + version);
    }

    @Test
    public void checkWithoutCollectionOffersTheDownload() throws Exception {
        server = new HvscStandIn(81, HvscStandIn.collection(folder.newFolder("C64Music")));
        app = AppDriver.launch();
        app.runUntil(() -> app.text().contains("No HVSC found."), 10000);
        assertTrue(app.text().contains("Download"));
    }

    @Test
    public void checkWithOlderCollectionOffersTheUpdate() throws Exception {
        // With collection 80 on the device and 81 on the server, the update notice is expected
        // while hasHvsc still reports 80.
        HvscStandIn.collection(new File(hvsc(80), "C64Music"));
        server = new HvscStandIn(81, HvscStandIn.collection(folder.newFolder("C64Music")));
        app = AppDriver.launch();
        app.runUntil(() -> app.text().contains("HVSC #81 is"), 10000);
        assertEquals(80, app.service.get().hasHvsc());
    }

    @Test
    public void serverDownShowsTheErrorToastAndCheckOffAsksNothing() {
        app = AppDriver.launch();
        app.runUntil(() -> ShadowToast.showedToast("Server error -1"), 10000);
        app.stop();
        // Cleared so the @After method doesn't stop this app a second time.
        app = null;

        // Clearing the recorded toasts makes the count below cover only the second launch.
        ShadowToast.reset();
        new Preferences(RuntimeEnvironment.getApplication()).setCheckForHvscEnabled(false);
        app = AppDriver.launch();
        app.run(1000);
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(app.text().contains("HVSC"));
    }

    public static class ProgressTitles {
        /**
         * A copy-on-write list lets the test thread read titles added from another thread without
         * locking.
         */
        final List<String> titles = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onProgress(MessageProgressUpdate update) {
            titles.add(update.getTitle());
        }
    }

    @Test
    public void downloadUnpacksTheCollectionAndUsesIt() throws Exception {
        server = new HvscStandIn(81, HvscStandIn.collection(folder.newFolder("C64Music")));
        ProgressTitles progress = new ProgressTitles();
        // Registered before launch and removed in finally, so no update is missed and the default
        // bus doesn't keep this subscriber for later tests.
        EventBus.getDefault().register(progress);
        try {
            app = AppDriver.launch();
            app.runUntil(() -> app.text().contains("No HVSC found."), 10000);
            app.tap("Download");
            assertTrue(app.text(), app.text().contains("Downloading"));

            app.runUntil(() -> !app.text().contains("Downloading") && !app.text().contains("Unpacking"), 20000);
        } finally {
            EventBus.getDefault().unregister(progress);
        }
        assertTrue(progress.titles.contains("Downloading"));
        assertTrue(progress.titles.contains("Unpacking"));
        // The unpacked tree is expected in place, with both archive names gone.
        assertTrue(new File(hvsc(81), "C64Music" + HvscStandIn.TUNE).isFile());
        assertTrue(new File(hvsc(81), "C64Music/DEMOS").isDirectory());
        assertFalse(new File(hvsc(81), "81.zip").exists());
        assertFalse(new File(hvsc(81), "C64Music.zip").exists());
        assertEquals(81, app.service.get().hasHvsc());
    }

    @Test
    public void downloadRefusedByTheServerShowsTheErrorAndClosesTheProgress() throws Exception {
        server = new HvscStandIn(81, HvscStandIn.collection(folder.newFolder("C64Music")));
        app = AppDriver.launch();
        app.runUntil(() -> app.text().contains("No HVSC found."), 10000);
        server.close();
        server = null;
        // A server with no paths answers the download with 404.
        int port = URI.create(System.getProperty("hvsc.url")).getPort();
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        refusing.start();
        try {
            app.tap("Download");
            app.runUntil(() -> ShadowToast.showedToast("Server error 404"), 10000);
        } finally {
            // Stopped in finally, so the port is freed even when the wait times out.
            refusing.stop(0);
        }
        assertFalse(app.text(), app.text().contains("Downloading"));
    }

    @Test
    public void searchFindsTheTuneInSonglengthsAndLoadsIt() throws Exception {
        // Collection 81 is already installed and the check is off, so no network is used; the
        // default keyboard makes SEARCH open the text dialog that search() fills in.
        HvscStandIn.collection(new File(hvsc(81), "C64Music"));
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        preferences.setCheckForHvscEnabled(false);
        preferences.setDefaultKeyboardEnabled(true);
        app = AppDriver.launch();

        app.tap("BROWSE");
        app.tap("SEARCH");
        // The query differs from the file name in case and has a space for the underscore, yet
        // Test_Tune.sid is expected in the results.
        search("test tune");
        assertTrue(app.text(), app.text().contains("Test_Tune.sid"));

        app.tap("BROWSE");
        app.tap("SEARCH");
        search("");
        assertTrue(app.text(), app.text().contains("Test_Tune.sid"));

        app.tap("Test_Tune.sid");
        assertEquals("Test Tune", app.title());
        assertTrue(app.text(), app.text().contains("Test Tune - Tester"));
    }

    private void search(String query) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.editText)).setText(query);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(100);
    }
}

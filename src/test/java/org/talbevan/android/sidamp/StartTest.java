/*
 * Follows a first start. StartActivity counts the start and shows a dialog, and its positive
 * button leads to a request for two permissions. Granting them starts MainActivity and finishes
 * StartActivity. The captured intent is then run through AppDriver.start, and the PETSCII screen
 * text is checked for the title, the navigation bar's frame and the empty player.
 */
package org.talbevan.android.sidamp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.talbevan.android.sidamp.persistence.Preferences;
import org.talbevan.android.sidamp.ui.MainActivity;
import org.talbevan.android.sidamp.ui.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppDriver app;

    @After
    public void stopApp() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void startAsksForPermissionsThenDrawsThePetsciiScreen() {
        // Set before the activity is built, so the start sees it.
        new Preferences(RuntimeEnvironment.getApplication()).setCheckForHvscEnabled(false);
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        // setup() runs the activity through create, start and resume. On a fresh test app the
        // first start counts as 1.
        assertEquals(1, new Preferences(start.get()).getAppStartCount());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the permission request exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest request = shadowOf(start.get()).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                request.requestedPermissions);
        // Robolectric delivers no result by itself: the shadow grants the permissions, so later
        // checks pass, and the callback is called by hand with both granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        start.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The next activity is only recorded, not run, so it is taken from the shadow.
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.get().isFinishing());

        app = AppDriver.start(next);
        String screen = app.text();
        assertTrue(screen, screen.contains("SidAMP v1.2.4"));
        assertTrue(screen, screen.contains("MENU"));
        // The navigation bar, 23 columns, with both outer frame corners on the 24-column screen.
        String[] rows = screen.split("\n");
        // The row is exactly as wide as the screen, 24 columns.
        assertEquals(screen, 24, rows[3].length());
        assertTrue(screen, rows[3].startsWith("+------++-----++------+"));
        assertTrue(screen, rows[4].startsWith("|PLAYER||LISTS||BROWSE|"));
        assertTrue(screen, rows[5].startsWith("+------++-----++------+"));
        assertTrue(screen, screen.contains("NO SONG LOADED"));
    }
}

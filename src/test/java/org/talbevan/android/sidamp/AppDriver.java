package org.talbevan.android.sidamp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import kotlin.Pair;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.talbevan.android.petsciiview.PETSCIIView;
import org.talbevan.android.sidamp.player.SidTune;
import org.talbevan.android.sidamp.ui.MainActivity;
import org.talbevan.android.sidamp.ui.StartActivity;
import org.talbevan.android.sidamp.utils.DisplayUtils;

/**
 * Plays Android's part around the app under Robolectric: creates PlaybackService for
 * MainActivity's bindService, runs the main looper, and reads and taps the PETSCII screen.
 */
public final class AppDriver {

    public final ActivityController<MainActivity> main;
    public final ServiceController<PlaybackService> service;
    public final PETSCIIView screen;

    private AppDriver(ActivityController<MainActivity> main, ServiceController<PlaybackService> service) {
        this.main = main;
        this.service = service;
        this.screen = main.get().findViewById(R.id.petsciiView);
    }

    /**
     * Starts the app from the launcher as a user does: StartActivity's permission dialog is
     * answered OK and the permissions it asks for are granted, then MainActivity starts.
     */
    public static AppDriver launch() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest request = shadowOf(start.get()).getLastRequestedPermission();
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            start.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        return start(shadowOf(start.get()).getNextStartedActivity());
    }

    /** Starts MainActivity with the intent that StartActivity sent. */
    public static AppDriver start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlaybackService.class), service.get().onBind(intent));
        AppDriver driver = new AppDriver(Robolectric.buildActivity(MainActivity.class, intent).setup(), service);
        driver.run(100);
        return driver;
    }

    /** The loaded song's title, or null. */
    public String title() {
        SidTune info = service.get().getCurrentSongInfo();
        return info == null ? null : info.getInfoStringTitle();
    }

    /** Runs the main looper for that long on its clock. */
    public void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper in step with the real time that the app's other threads take. */
    public void live(long millis) {
        for (long passed = 0; passed < millis; passed += 20) {
            run(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the app live until the condition holds. */
    public void runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; the screen:\n" + text());
            }
            live(20);
        }
    }

    /** A tap on a cell, as the touch screen sends it to the view. */
    public void tap(int column, int row) {
        int cell = DisplayUtils.Companion.getFontSize(DisplayUtils.Companion.getDisplaySize(),
                new Pair<>(screen.getScreenWidth(), screen.getScreenHeight()));
        float x = column * cell + cell / 2f;
        float y = row * cell + cell / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            screen.dispatchTouchEvent(event);
            event.recycle();
        }
        run(40);
    }

    /** The screen's rows; PETSCII frame and block characters are shown as + - | and #. */
    public String text() {
        StringBuilder text = new StringBuilder();
        for (int row = 0; row < screen.getScreenHeight(); row++) {
            for (int column = 0; column < screen.getScreenWidth(); column++) {
                text.append(printable(screen.getChar(column, row)));
            }
            text.append('\n');
        }
        return text.toString();
    }

    /** Finds the lowest row, and the column, where the text stands, or null. */
    public int[] find(String needle) {
        String[] rows = text().split("\n");
        for (int row = rows.length - 1; row >= 0; row--) {
            int column = rows[row].indexOf(needle);
            if (column >= 0) {
                return new int[] {column, row};
            }
        }
        return null;
    }

    /** Taps the lowest place where the text stands on the screen. */
    public void tap(String needle) {
        int[] cell = find(needle);
        if (cell == null) {
            throw new AssertionError("not on the screen: " + needle + "\n" + text());
        }
        tap(cell[0], cell[1]);
    }

    /** A media button press, as the media session hands it to the app's session callback. */
    public void mediaButton(int keyCode) throws ReflectiveOperationException {
        Field callback = PlaybackService.class.getDeclaredField("mediaSessionCallback");
        callback.setAccessible(true);
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        ((MediaSessionCompat.Callback) callback.get(service.get())).onMediaButtonEvent(intent);
        run(20);
    }

    public void stop() {
        main.pause().stop().destroy();
        service.destroy();
        run(100);
    }

    private static char printable(char c) {
        if (c < 0xEE00 || c > 0xEFFF) {
            return c == 0 ? ' ' : c;
        }
        switch (c - 0xEE00) {
            case 32:
                return ' ';
            case 64:
            case 0xD0:
                return '-';
            case 66:
                return '|';
            case 109:
            case 110:
            case 112:
            case 125:
                return '+';
            default:
                return '#';
        }
    }
}

package org.talbevan.android.sidamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as a user does (launcher, permission dialog, MainActivity with
 * PlaybackService bound) and prints its PETSCII screen as text rows. Not part of the test run:
 * mvn test -Dtest=RunApp (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        AppDriver app = AppDriver.launch();
        app.live(Long.getLong("run.millis", 2000));
        System.out.println(app.text());
        app.stop();
    }
}

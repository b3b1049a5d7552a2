/*
 * Application subclass whose only startup work is logging its own creation through DebugLog under
 * its class name.
 */
package org.talbevan.android.sidamp;

import android.app.Application;

import org.talbevan.android.sidamp.utils.DebugLog;

public class SidAMPApp extends Application {

    private final String tag = getClass().getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.Companion.d(tag, "onCreate()");
    }

}

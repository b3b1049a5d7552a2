package org.talbevan.android.sidamp.utils

import android.util.Log
import org.talbevan.android.sidamp.BuildConfig

class DebugLog {
    companion object {
        /**
         * Writes to logcat in debug builds only.
         */
        fun d(tag: String, message: String) {
            if (BuildConfig.DEBUG) {
                Log.d(tag, message)
            }
        }
    }
}

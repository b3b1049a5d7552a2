/*
 * Reads the display's orientation and pixel size from the system resources, and picks a font size
 * in steps of 8 so that a text grid of screenSize columns and rows fits inside displaySize with a
 * 64-pixel margin on each axis.
 */
package org.talbevan.android.sidamp.utils

import android.content.res.Configuration
import android.content.res.Resources

class DisplayUtils {
    companion object {
        fun isLandscape(): Boolean {
            val resources = Resources.getSystem()
            return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }

        val displaySize: Pair<Int, Int>
            get() {
                val resources = Resources.getSystem()
                val metrics = resources.displayMetrics
                return Pair(metrics.widthPixels, metrics.heightPixels)
            }

        // Largest multiple of 8 that fits the width, lowered by 16 if it overflows the height
        fun getFontSize(
            displaySize: Pair<Int, Int>,
            screenSize: Pair<Int, Int>
        ): Int {
            var fontSize = 8
            // Candidates run 8, 16, … 120. For example, a 1080x1920 display with a 40x25 grid
            // keeps 40*step < 1016 up to step 24, and 25*24 = 600 fits within 1856, so 24 is
            // returned.
            val range = 8 until 128
            for (step in range step 8) {
                if ((screenSize.first * step) < (displaySize.first - 64)) {
                    fontSize = step
                } else {
                    break
                }
            }
            if ((screenSize.second * fontSize) > (displaySize.second - 64)) {
                fontSize = fontSize - 16
            }
            return fontSize
        }
    }
}

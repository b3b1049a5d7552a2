/*
 * Two playback states, playing or paused, as an enum.
 */
package org.talbevan.android.sidamp.model.enums;

public enum PlayerState {
    PLAYING,
    PAUSED
}

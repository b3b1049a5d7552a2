/*
 * Six view states, from the player view to the about view.
 */
package org.talbevan.android.sidamp.model.enums;

public enum ViewState {
    PLAYER,
    PLAYLIST,
    BROWSE,
    SEARCH,
    SETTINGS,
    ABOUT
}

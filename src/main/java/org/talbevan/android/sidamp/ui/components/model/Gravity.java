package org.talbevan.android.sidamp.ui.components.model;

/**
 * Horizontal placement of a component's text.
 */
public enum Gravity {
    LEFT,
    RIGHT,
    CENTER_HORIZONTAL
}

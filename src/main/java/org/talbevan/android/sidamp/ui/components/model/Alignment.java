package org.talbevan.android.sidamp.ui.components.model;

/**
 * Where a check box sits beside its label.
 */
public enum Alignment {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM
}

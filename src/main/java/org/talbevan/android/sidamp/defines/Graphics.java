/*
 * Holds the shared character-art constants from which a text-based interface draws its progress
 * animation, list slider and scroll buttons, player bar, checkboxes, divider, on-screen keyboard
 * and oscilloscope. Two-row pieces come as paired top and bottom constants. Views reads
 * KEYBOARD.length as the keyboard height, so the row count here sets that dimension. Only the
 * array references are final, so every reader shares the same elements and should treat them as
 * read-only.
 */
package org.talbevan.android.sidamp.defines;

public class Graphics {
    //pseudo progress animation frames (top/bottom rows)
    public static final String[] PROGRESS_FRAMES_T  = {"", "", "", ""};
    /**
     * Both frame arrays hold four entries, so a frame index from 0 to 3 picks matching top and
     * bottom rows. Keep the two lengths equal when adding frames.
     */
    public static final String[] PROGRESS_FRAMES_B  = {"", "", "", ""};

    public static final String TEXT_ELLIPSIZE = "";

    //pseudo vertical list slider
    public static final String LIST_SLIDER_T = "";
    public static final String LIST_SLIDER_B = "";

    //pseudo scroll buttons for lists
    public static final String LIST_BUTTON_UP_T = "";
    public static final String LIST_BUTTON_UP_B = "";
    public static final String LIST_BUTTON_DOWN_T = "";
    public static final String LIST_BUTTON_DOWN_B = "";

    //player bar buttons (top/bottom rows) and seeker characters
    public static final String PLAYER_BAR_BUTTONS_BASE_T = "";
    public static final String PLAYER_BAR_BUTTONS_BASE_B = "";

    public static final String PLAYER_BAR_BUTTON_PLAY_T  = "";
    public static final String PLAYER_BAR_BUTTON_PLAY_B  = "";
    public static final String PLAYER_BAR_BUTTON_PAUSE_T = "";
    public static final String PLAYER_BAR_BUTTON_PAUSE_B = "";
    public static final char PLAYER_BAR_SEEKER_E = '=';
    public static final char PLAYER_BAR_SEEKER_F = '*';


    public static final String CHECKBOX_CHECKED   = "";
    public static final String CHECKBOX_UNCHECKED = "";

    //pseudo list divider
    public static final String LIST_DIVIDER = "";

    public static final String[] KEYBOARD_MODES = {" ", "", ""};
    //pseudo keyboard characters
    public static final String KEYBOARD_1  = "";
    public static final String KEYBOARD_2  = "";
    public static final String KEYBOARD_3  = "";
    public static final String KEYBOARD_4  = "";
    public static final String KEYBOARD_5  = "";
    public static final String KEYBOARD_6  = "";
    public static final String KEYBOARD_7  = "";
    public static final String KEYBOARD_8  = "";
    public static final String KEYBOARD_9  = "";
    public static final String KEYBOARD_10 = "";
    public static final String KEYBOARD_11 = "";

    /**
     * Collects the eleven keyboard rows in order. Its length becomes Views.KEYBOARD_HEIGHT, so
     * adding or removing a row also changes that height.
     */
    public static final String[] KEYBOARD = {  KEYBOARD_1,
                                                    KEYBOARD_2,
                                                    KEYBOARD_3,
                                                    KEYBOARD_4,
                                                    KEYBOARD_5,
                                                    KEYBOARD_6,
                                                    KEYBOARD_7,
                                                    KEYBOARD_8,
                                                    KEYBOARD_9,
                                                    KEYBOARD_10,
                                                    KEYBOARD_11
                                                };

    /**
     * A compile-time int constant within the char range needs no cast when assigned to a char,
     * which is why the hex value stands bare here and in OSCILLOSCOPE_F.
     */
    public static final char KEYBOARD_CURSOR     = 0xEEA0;

    /**
     * Twelve characters: the ten digits with zero last, then the same character twice.
     */
    public static final char[] KEYBOARD_LAYOUT_1 = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '\u03E8', '\u03E8'};
    public static final char[] KEYBOARD_LAYOUT_2 = {};
    public static final char[] KEYBOARD_LAYOUT_3 = {};
    public static final char[] KEYBOARD_LAYOUT_4 = {};
    /**
     * The outer array has five slots holding the same array objects as the named layouts, so a
     * change to an element shows through both references.
     */
    public static final char[][] KEYBOARD_LAYOUT = {KEYBOARD_LAYOUT_1,
                                                    KEYBOARD_LAYOUT_2,
                                                    KEYBOARD_LAYOUT_3,
                                                    KEYBOARD_LAYOUT_4,
                                                    KEYBOARD_LAYOUT_4};

    //pseudo oscilloscope graphics characters
    public static final char OSCILLOSCOPE_E = '.';
    public static final char OSCILLOSCOPE_F = 0xEED0;
}

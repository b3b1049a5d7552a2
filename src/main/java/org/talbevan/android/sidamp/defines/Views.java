/*
 * Collects the string tags that name each interface element and list event, along with the fixed
 * sizes of the bars, keyboard, dialogs and download progress box. Tags cover the main window and
 * its title, navigation, voice and player bars, the action menu, settings entries, dialogs and
 * keyboard. Some sizes are computed from others: ALL_BAR_HEIGHTS sums three bar heights, and
 * KEYBOARD_HEIGHT follows the row count of Graphics.KEYBOARD, so both move when their sources
 * change. Every tag value here is distinct.
 */
package org.talbevan.android.sidamp.defines;

//MAIN WINDOW
public class Views {
    /**
     * Tag values down to the keyboard group repeat the constant name in lower case without the
     * _TAG suffix, so a new tag following that pattern stays readable next to its constant.
     */
    public static final String MAIN_WINDOW_TAG                           = "main_window";
    public static final String TITLE_BAR_TAG                             = "title_bar";
    public static final String TITLE_BAR_BUTTON_MENU_TAG                 = "title_bar_button_menu";
    public static final String NAVIGATION_BAR_TAG                        = "navigation_bar";
    public static final String NAVIGATION_BAR_BUTTON_PLAYER_TAG          = "navigation_bar_button_player";
    public static final String NAVIGATION_BAR_BUTTON_FILES_TAG           = "navigation_bar_button_files";
    public static final String NAVIGATION_BAR_BUTTON_PLAYLISTS_TAG       = "navigation_bar_button_playlists";
    public static final String MAIN_WINDOW_PLAYER_INFO_TAG               = "main_window_player_info";
    public static final String MAIN_WINDOW_PLAYER_OSCILLOSCOPE_TAG       = "main_window_player_oscilloscope";
    public static final String VOICE_BAR_TAG                             = "voice_bar";
    /**
     * The three numbered voices and the digi entry each get their own tag, all sharing the
     * voice_bar prefix.
     */
    public static final String VOICE_BAR_VOICE1_TAG                      = "voice_bar_voice1";
    public static final String VOICE_BAR_VOICE2_TAG                      = "voice_bar_voice2";
    public static final String VOICE_BAR_VOICE3_TAG                      = "voice_bar_voice3";
    public static final String VOICE_BAR_DIGI_TAG                        = "voice_bar_digi";
    public static final String ACTION_MENU_TAG                           = "action_menu";
    public static final String ACTION_MENU_LIST_TAG                      = "action_menu_list";
    public static final String MAIN_WINDOW_FILES_TAG                     = "main_window_files";
    public static final String MAIN_WINDOW_PLAYLISTS_TAG                 = "main_window_playlists";
    /**
     * The four settings tags share the main_window_settings_ prefix.
     */
    public static final String MAIN_WINDOW_SETTINGS_DEFAULT_KEYBOARD_TAG = "main_window_settings_default_keyboard";
    public static final String MAIN_WINDOW_SETTINGS_DEFAULT_SONG_LENGTH_TAG = "main_window_settings_default_song_length";
    public static final String MAIN_WINDOW_SETTINGS_SKIP_ON_SILENCE_TAG  = "main_window_settings_skip_on_silence";
    public static final String MAIN_WINDOW_SETTINGS_CHECK_FOR_HVSC_TAG   = "main_window_settings_check_for_hvsc";
    public static final String MAIN_WINDOW_ABOUT_TAG                     = "main_window_about";
    public static final String PLAYER_BAR_TAG                            = "player_bar";
    public static final String PLAYER_BAR_BUTTONS_TAG                    = "player_bar_buttons";
    public static final String PLAYER_BAR_BUTTON_NEXT_SONG_TAG           = "player_bar_button_next_song";
    public static final String PLAYER_BAR_BUTTON_NEXT_FILE_TAG           = "player_bar_button_next_file";
    public static final String PLAYER_BAR_BUTTON_PREV_SONG_TAG           = "player_bar_button_prev_song";
    public static final String PLAYER_BAR_BUTTON_PREV_FILE_TAG           = "player_bar_button_prev_file";
    /**
     * Play and pause have separate tags, matching the separate play and pause glyph pairs in
     * Graphics.
     */
    public static final String PLAYER_BAR_BUTTON_PLAY_TAG                = "player_bar_button_play";
    public static final String PLAYER_BAR_BUTTON_PAUSE_TAG               = "player_bar_button_pause";

    //MAIN WINDOW NEW HVSC DOWNLOAD
    public static final String PROGRESS_DOWNLOAD_HVSC_TAG                = "progress_download_hvsc";

    //MAIN WINDOW ALERT/CONFIRMATION DIALOG
    public static final String DIALOG_POSITIVE_BUTTON_TAG                = "dialog_positive_button";
    /**
     * The positive and negative button tags carry no dialog name, unlike DIALOG_DOWNLOAD_HVSC_TAG.
     */
    public static final String DIALOG_NEGATIVE_BUTTON_TAG                = "dialog_negative_button";
    public static final String DIALOG_DOWNLOAD_HVSC_TAG                  = "dialog_download_hvsc";

    //KEYBOARD
    public static final String KEYBOARD_TAG                              = "keyboard";
    public static final String KEYBOARD_SUBMIT_TAG                       = "keyboard_submit";
    public static final String KEYBOARD_SEARCH_TAG                       = "keyboard_search";

    //LISTS
    public static final String LIST_ITEM_CLICK_TAG                       = "onItemClick";
    /**
     * Unlike the tags above, these three values are camelCase names that do not echo their
     * constant names.
     */
    public static final String CHECKBOX_CHECKED_TAG                      = "onChecked";
    public static final String CHECKBOX_UNCHECKED_TAG                    = "onUnchecked";

    //DIMENSIONS
    public static final int TITLE_BAR_HEIGHT             = 3;
    public static final int NAVIGATION_BAR_HEIGHT        = 3;
    public static final int PLAYER_BAR_BUTTONS_HEIGHT    = 2;
    /**
     * A player bar height of 6 leaves 4 beyond its 2-high button row.
     */
    public static final int PLAYER_BAR_HEIGHT            = 6;
    public static final int PLAYER_BAR_TIME_LABEL_WIDTH  = 4;
    public static final int PLAYER_BAR_BUTTONS_WIDTH     = 14;
    /**
     * Sum of the three bar heights: 3 + 3 + 6 = 12. Changing any one of them changes this total
     * too.
     */
    public static final int ALL_BAR_HEIGHTS              = TITLE_BAR_HEIGHT +
                                                           NAVIGATION_BAR_HEIGHT +
                                                           PLAYER_BAR_HEIGHT;
    public static final int KEYBOARD_WIDTH                = 24;
    /**
     * Derived from Graphics.KEYBOARD, whose eleven rows give a height of 11 against a width of 24.
     */
    public static final int KEYBOARD_HEIGHT               = Graphics.KEYBOARD.length;
    public static final int DIALOG_CONFIRMATION_WIDTH     = 20;
    public static final int DIALOG_CONFIRMATION_HEIGHT    = 12;

    //DIMENSIONS (NEW HVSC DOWNLOAD)
    public static final int PROGRESS_WIDTH  = 20;
    /**
     * The download progress box is 20 by 4, the same width as the confirmation dialog but a third
     * of its height of 12.
     */
    public static final int PROGRESS_HEIGHT = 4;
}

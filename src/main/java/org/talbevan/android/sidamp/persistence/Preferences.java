/*
 * Reads and writes the app's settings in the default SharedPreferences of the given context, one
 * key per setting. Each getter reads the store afresh and supplies a fixed default when the key
 * was never written; each setter opens an editor, puts one value and applies it. No values are
 * cached here, so several instances over the same context see the same data.
 */
package org.talbevan.android.sidamp.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {

    // region Private Constants

    private static final String APP_START_COUNT = "app_start_count";

    /**
     * These key strings are the names stored on the device; changing one leaves the saved value
     * behind and its getter falls back to the default.
     */
    private static final String PLAYER_SID_MODEL = "player_sid_model";
    private static final String PLAYER_FILTER = "player_filter";
    private static final String PLAYER_VOICE1 = "player_voice1";
    private static final String PLAYER_VOICE2 = "player_voice2";
    private static final String PLAYER_VOICE3 = "player_voice3";
    private static final String PLAYER_DIGI = "player_digi";

    private static final String SETTINGS_TRACKING = "settings_tracking";
    private static final String SETTINGS_DEFAULT_KEYBOARD = "settings_default_keyboard";
    private static final String SETTINGS_CHECK_FOR_HVSC = "settings_check_for_hvsc";
    private static final String SETTINGS_DEFAULT_SONG_LENGTH = "settings_default_song_length";
    private static final String SETTINGS_SKIP_ON_SILENCE = "settings_skip_on_silence";

    private static final String SHOW_DIALOG_PERMISSIONS = "show_dialog_permissions";

    // endregion

    // region Variables

    private SharedPreferences mSharedPreferences;

    // endregion

    // region Constructors

    public Preferences(Context context) {
        // Other code reading the default preferences of this app sees the same keys and values.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // endregion

    // region Getters

    public int getAppStartCount() {
        // Returns 0 before the first updateAppStartCount call.
        return mSharedPreferences.getInt(APP_START_COUNT, 0);
    }

    public int getSidModel() {
        // The int is stored and returned unchanged, with no range check; 0 when never set.
        return mSharedPreferences.getInt(PLAYER_SID_MODEL, 0);
    }

    public int getFilter() {
        return mSharedPreferences.getInt(PLAYER_FILTER, 0);
    }

    public boolean isVoice1Enabled() {
        // All three voices default to on, while digi below defaults to off.
        return mSharedPreferences.getBoolean(PLAYER_VOICE1, true);
    }

    public boolean isVoice2Enabled() {
        return mSharedPreferences.getBoolean(PLAYER_VOICE2, true);
    }

    public boolean isVoice3Enabled() {
        return mSharedPreferences.getBoolean(PLAYER_VOICE3, true);
    }

    public boolean isDigiEnabled() {
        return mSharedPreferences.getBoolean(PLAYER_DIGI, false);
    }

    public boolean isTrackingEnabled() {
        // Off until setTrackingEnabled(true) is stored.
        return mSharedPreferences.getBoolean(SETTINGS_TRACKING, false);
    }

    public boolean isDefaultKeyboardEnabled() {
        return mSharedPreferences.getBoolean(SETTINGS_DEFAULT_KEYBOARD, false);
    }

    public boolean isCheckForHvscEnabled() {
            // Defaults to true when never set.
            return mSharedPreferences.getBoolean(SETTINGS_CHECK_FOR_HVSC, true);
    }

    public int getDefaultSongLength() {
        // Defaults to 3 when never set; no range check is applied on write or read.
        return mSharedPreferences.getInt(SETTINGS_DEFAULT_SONG_LENGTH, 3);
    }

    public int getSkipOnSilence() {
        // An int, not a boolean, defaulting to 0.
        return mSharedPreferences.getInt(SETTINGS_SKIP_ON_SILENCE, 0);
    }

    public boolean showDialogPermissions() {
        // Defaults to true, so this reads true until setShowDialogPermissions(false) is stored.
        return mSharedPreferences.getBoolean(SHOW_DIALOG_PERMISSIONS, true);
    }

    // endregion

    // region Setters

    public void updateAppStartCount() {
        // Reads the current count through getAppStartCount and stores it plus one: from no value,
        // the first call stores 1 and the next 2.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(APP_START_COUNT, getAppStartCount() + 1);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getter already sees the new value.
        editor.apply();
    }

    public void setSidModel(int value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Stored as given, with no check of the value.
        editor.putInt(PLAYER_SID_MODEL, value);
        editor.apply();
    }

    public void setFilter(int value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(PLAYER_FILTER, value);
        editor.apply();
    }

    public void setVoice1Enabled(boolean enabled) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PLAYER_VOICE1, enabled);
        editor.apply();
    }

    public void setVoice2Enabled(boolean enabled) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PLAYER_VOICE2, enabled);
        editor.apply();
    }

    public void setVoice3Enabled(boolean enabled) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PLAYER_VOICE3, enabled);
        editor.apply();
    }

    public void setDigiEnabled(boolean enabled) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PLAYER_DIGI, enabled);
        editor.apply();
    }

    public void setTrackingEnabled(boolean enabled) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(SETTINGS_TRACKING, enabled);
        editor.apply();
    }

    public void setDefaultKeyboardEnabled(boolean enabled) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(SETTINGS_DEFAULT_KEYBOARD, enabled);
        editor.apply();
    }

    public void setCheckForHvscEnabled(boolean enabled) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Storing false makes isCheckForHvscEnabled return false instead of its default true.
        editor.putBoolean(SETTINGS_CHECK_FOR_HVSC, enabled);
        editor.apply();
    }

    public void setDefaultSongLength(int value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(SETTINGS_DEFAULT_SONG_LENGTH, value);
        editor.apply();
    }

    public void setSkipOnSilence(int value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(SETTINGS_SKIP_ON_SILENCE, value);
        editor.apply();
    }

    public void setShowDialogPermissions(boolean enabled) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(SHOW_DIALOG_PERMISSIONS, enabled);
        editor.apply();
    }

    // endregion

}

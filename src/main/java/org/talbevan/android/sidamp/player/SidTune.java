/*
 * Holds the tune metadata that SidPlayer's native getSongInfoN returns: memory addresses, song
 * count and start song, chip layout, format codes and text fields. With no setters and a private
 * constructor, nothing in Java changes a tune after it is built, and copy() gives an independent
 * object with the same values. The constants name integer codes for clock, speed, SID model and
 * compatibility.
 */
package org.talbevan.android.sidamp.player;

import java.io.Serializable;

public class SidTune implements Serializable {

    /**
     * Fixed serial id, so serialized tunes still read back after compatible edits to the class.
     */
    private static final long serialVersionUID = -6975597418707617245L;

    // constants

    public static final int SIDTUNE_CLOCK_UNKNOWN = 0;
    public static final int SIDTUNE_CLOCK_PAL = 1;
    public static final int SIDTUNE_CLOCK_NTSC = 2;
    /**
     * Bit flags: ANY is PAL | NTSC, that is 1 | 2 = 3, so it matches a test for either bit.
     */
    public static final int SIDTUNE_CLOCK_ANY = SIDTUNE_CLOCK_PAL | SIDTUNE_CLOCK_NTSC;

    public static final int SIDTUNE_SPEED_VBI = 0;
    public static final int SIDTUNE_SPEED_CIA_1A = 60;

    public static final int SIDTUNE_SIDMODEL_UNKNOWN = 0;
    public static final int SIDTUNE_SIDMODEL_6581 = 1;
    public static final int SIDTUNE_SIDMODEL_8580 = 2;
    /**
     * Same scheme as the clock: 6581 is value 1, 8580 value 2 and ANY their union 3.
     */
    public static final int SIDTUNE_SIDMODEL_ANY = SIDTUNE_SIDMODEL_6581 | SIDTUNE_SIDMODEL_8580;

    public static final int SIDTUNE_COMPATIBILITY_C64 = 0;
    public static final int SIDTUNE_COMPATIBILITY_PSID = 1;
    public static final int SIDTUNE_COMPATIBILITY_R64 = 2;
    /**
     * Compatibility codes are sequential values 0 to 3.
     */
    public static final int SIDTUNE_COMPATIBILITY_BASIC = 3;

    // variables

    private int loadAddr;
    private int initAddr;
    private int playAddr;
    private int songs;
    private int startSong;
    /**
     * The song number as reported at load; SidPlayer.setSong does not update it, so
     * SidPlayer.getCurrentSong holds the live value.
     */
    private int currentSong;
    private int sidChipBase1;
    private int sidChipBase2;
    private int sidChips;
    private int songSpeed;
    private int relocStartPage;
    private int relocPages;
    private int sidModel;
    private int compatibility;
    private int dataFileLen;
    private int c64dataLen;
    private int clockSpeed;
    private int fixLoad;

    private String path;
    private String dataFileName;
    private String infoFileName;

    /**
     * The format and info strings stay null when native code leaves them unset; copy shares the
     * same String objects, which cannot change.
     */
    private String formatString;
    private String infoStringTitle;
    private String infoStringAuthor;
    private String infoStringCopyright;
    private String commentString;

    // constructors

    private SidTune() {}

    // getters

    public int getLoadAddr() {
        return loadAddr;
    }

    public int getInitAddr() {
        return initAddr;
    }

    public int getPlayAddr() {
        return playAddr;
    }

    /**
     * The highest song number SidPlayer.setSong accepts; playback auto-advances up to it.
     */
    public int getSongs() {
        return songs;
    }

    /**
     * Used by SidPlayer.setSong(0) in place of song 0.
     */
    public int getStartSong() {
        return startSong;
    }

    public int getCurrentSong() {
        return currentSong;
    }

    public int getSidChipBase1() {
        return sidChipBase1;
    }

    public int getSidChipBase2() {
        return sidChipBase2;
    }

    public int getSidChips() {
        return sidChips;
    }

    public int getSongSpeed() {
        return songSpeed;
    }

    public int getRelocStartPage() {
        return relocStartPage;
    }

    public int getRelocPages() {
        return relocPages;
    }

    public int getSidModel() {
        return sidModel;
    }

    public int getCompatibility() {
        return compatibility;
    }

    public String getInfoStringTitle() {
        return infoStringTitle;
    }

    public String getInfoStringAuthor() {
        return infoStringAuthor;
    }

    public String getInfoStringCopyright() {
        return infoStringCopyright;
    }

    public String getCommentString() {
        return commentString;
    }

    public int getDataFileLen() {
        return dataFileLen;
    }

    public int getC64dataLen() {
        return c64dataLen;
    }

    public int getClockSpeed() {
        return clockSpeed;
    }

    public String getFormatString() {
        return formatString;
    }

    public int getFixLoad() {
        return fixLoad;
    }

    public String getPath() {
        return path;
    }

    public String getDataFileName() {
        return dataFileName;
    }

    public String getInfoFileName() {
        return infoFileName;
    }

    /**
     * SidPlayer clears its own tune reference when a player thread cleans up, so a copy keeps the
     * values usable afterwards.
     */
    public SidTune copy() {
        // Copies every field by assignment; a field added to the class must be added here too or
        // the copy keeps its default.
        SidTune sidTune = new SidTune();
        sidTune.loadAddr = loadAddr;
        sidTune.initAddr = initAddr;
        sidTune.playAddr = playAddr;
        sidTune.songs = songs;
        sidTune.startSong = startSong;
        sidTune.currentSong = currentSong;
        sidTune.sidChipBase1 = sidChipBase1;
        sidTune.sidChipBase2 = sidChipBase2;
        sidTune.sidChips = sidChips;
        sidTune.songSpeed = songSpeed;
        sidTune.relocStartPage = relocStartPage;
        sidTune.relocPages = relocPages;
        sidTune.sidModel = sidModel;
        sidTune.compatibility = compatibility;
        sidTune.infoStringTitle = infoStringTitle;
        sidTune.infoStringAuthor = infoStringAuthor;
        sidTune.infoStringCopyright = infoStringCopyright;
        sidTune.commentString = commentString;
        sidTune.dataFileLen = dataFileLen;
        sidTune.c64dataLen = c64dataLen;
        sidTune.clockSpeed = clockSpeed;
        sidTune.formatString = formatString;
        sidTune.fixLoad = fixLoad;
        sidTune.path = path;
        sidTune.dataFileName = dataFileName;
        sidTune.infoFileName = infoFileName;
        return sidTune;
    }

}

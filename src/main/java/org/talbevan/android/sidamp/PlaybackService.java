/*
 * A bound service that runs SID playback in the foreground and sends every control source to one
 * set of transport methods: bound UI clients, notification broadcasts and media-session buttons.
 * The active list is chosen by currentState, and currentSongListIndex is the position within that
 * list. loadSong turns the pair into a path, finds per-sub-song durations, reads the file and
 * hands it to sidPlayer. After each load, play, resume or pause it rebuilds the foreground
 * notification and the media-session metadata or state. onCreate applies the stored preferences to
 * the player and registers the receiver, and onDestroy undoes both.
 */
package org.talbevan.android.sidamp;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.talbevan.android.sidamp.defines.Notifications;
import org.talbevan.android.sidamp.model.enums.ViewState;
import org.talbevan.android.sidamp.persistence.Preferences;
import org.talbevan.android.sidamp.player.SidPlayer;
import org.talbevan.android.sidamp.player.SidTune;
import org.talbevan.android.sidamp.utils.DebugLog;
import org.talbevan.android.sidamp.utils.DownloadFileCallback;
import org.talbevan.android.sidamp.utils.StringUtils;
import org.talbevan.android.sidamp.utils.UnzipFileCallback;

public class PlaybackService extends Service {

    /**
     * Returns the enclosing service instance, so clients bound in the same process call its public
     * methods directly.
     */
    public class PlaybackServiceBinder extends Binder {

        public PlaybackService getService() {
            DebugLog.Companion.d(tag, "PlaybackServiceBinder:getService()");
            return PlaybackService.this;
        }

    }

    private final String tag = getClass().getSimpleName();

    /**
     * Minimum gap between accepted media-button intents; any intent arriving within 500 ms of the
     * last accepted one is dropped.
     */
    private static final long ACTION_CLICK_MILLIS = 500;

    private final IBinder serviceBinder = new PlaybackServiceBinder();

    private SidPlayer sidPlayer;
    private FileManager fileManager;
    private PlaylistManager playlistManager;
    private NotifyManager notifyManager;

    private Preferences preferences;
    private SidTune currentSongInfo;
    /**
     * Starts at -1, before any item is picked; handleItemClick, loadSong, nextFile and
     * previousFile change it, and getPath reads it.
     */
    private int currentSongListIndex = -1;

    /**
     * Selects which list currentSongListIndex refers to; in PLAYER state getPath yields an empty
     * path and getEndIndex yields 0, so nextFile does nothing.
     */
    private ViewState currentState = ViewState.PLAYER;

    /**
     * Wall-clock time of the last accepted media-button intent; it is updated only when an intent
     * gets through the debounce.
     */
    private long actionClickTimer;

    /**
     * Maps the integer extra on notification action intents to the same transport methods the UI
     * uses; an extra that matches no case does nothing.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int action = intent.getIntExtra(Notifications.NOTIFICATION_EXTRA, 0);

            DebugLog.Companion.d(tag, "NotificationReceiver:onReceive():" + action);

            switch (action) {
                case Notifications.NOTIFICATION_ACTION_PREV_FILE:
                    previousFile();
                    break;
                case Notifications.NOTIFICATION_ACTION_PREV_SONG:
                    previousSong();
                    break;
                case Notifications.NOTIFICATION_ACTION_PLAY_SONG:
                    // Toggle: pauses when playing, otherwise plays (starts or resumes).
                    if (!isPlayerPlaying()) {
                        playSong();
                    } else {
                        pauseSong();
                    }
                    break;
                case Notifications.NOTIFICATION_ACTION_NEXT_SONG:
                    nextSong();
                    break;
                case Notifications.NOTIFICATION_ACTION_NEXT_FILE:
                    nextFile();
                    break;
            }
        }
    };

    private MediaSessionCompat mediaSession;

    /**
     * Path of the last successfully loaded file, read by addToPlaylist and removeFromPlaylist; it
     * stays null until a load succeeds.
     */
    private String currentSongPath;

    private MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

            // Intents with no action go to the default handler, while non-media-button actions are
            // refused outright.
            if (mediaButtonEvent.getAction() == null) return super.onMediaButtonEvent(mediaButtonEvent);
            if (!mediaButtonEvent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) return false;

            // The key event's own action is never checked, so any second intent inside the window
            // is dropped. Example: accepted at 1000 ms, a press at 1300 is dropped (gap 300), and
            // one at 1600 passes because the gap is still measured from 1000.
            if ((System.currentTimeMillis() - actionClickTimer) > ACTION_CLICK_MILLIS) {
                actionClickTimer = System.currentTimeMillis();
            } else {
                return false;
            }

            KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event != null) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        if (!isPlayerPlaying()) {
                            playSong();
                        } else {
                            pauseSong();
                        }
                        return true;
                    // Next and previous buttons step between files in the active list, not between
                    // sub-songs of the current file.
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        nextFile();
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        previousFile();
                        return true;
                }
            }

            return super.onMediaButtonEvent(mediaButtonEvent);
        }
    };

    @Override
    public void onCreate() {

        super.onCreate();

        DebugLog.Companion.d(tag, "onCreate()");

        // Preferences are created before the player because the configuration below reads them.
        preferences = new Preferences(this);
        sidPlayer = new SidPlayer();
        fileManager = new FileManager(this);
        playlistManager = new PlaylistManager();
        notifyManager = new NotifyManager();

        mediaSession = new MediaSessionCompat(this, "PlayerServiceMediaSession");
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setActive(true);
        mediaSession.setCallback(mediaSessionCallback);

        sidPlayer.setCfgSidModel(preferences.getSidModel());

        // Filter preference mapping: 1 turns the filter on with bias 8.0, 2 on with 0.0, 3 on with
        // 0.5, and any other value turns it off with bias 0.0.
        switch (preferences.getFilter()) {
            case 1:
                sidPlayer.setCfgFilter(true);
                sidPlayer.setCfgFilterBias(8.0f);
                break;
            case 2:
                sidPlayer.setCfgFilter(true);
                sidPlayer.setCfgFilterBias(0.0f);
                break;
            case 3:
                sidPlayer.setCfgFilter(true);
                sidPlayer.setCfgFilterBias(0.5f);
                break;
            default:
                sidPlayer.setCfgFilter(false);
                sidPlayer.setCfgFilterBias(0.0f);
                break;
        }
        sidPlayer.setCfgVoiceEnabled(1, preferences.isVoice1Enabled());
        sidPlayer.setCfgVoiceEnabled(2, preferences.isVoice2Enabled());
        sidPlayer.setCfgVoiceEnabled(3, preferences.isVoice3Enabled());
        sidPlayer.setCfgDigiBoost(preferences.isDigiEnabled());

        // Registered here and unregistered in onDestroy; the two calls must stay paired, or the
        // unregister call fails.
        registerReceiver(notificationReceiver, new IntentFilter(Notifications.NOTIFICATION_INTENT));
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        DebugLog.Companion.d(tag, "onDestroy()");

        // Release is placed in the stop callback, so it runs only after the player reports that it
        // has stopped.
        sidPlayer.stopSongAndNotify(() -> sidPlayer.release());

        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.setMetadata(null);
            mediaSession.setPlaybackState(null);
            mediaSession.release();
        }

        unregisterReceiver(notificationReceiver);

        // Passing true also removes the notification posted by updateNotification.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.Companion.d(tag, "onBind()");
        return serviceBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.Companion.d(tag, "onUnbind()");
        // Returning false asks the system not to call onRebind for later binds.
        return false;
    }

    /**
     * songInfo must be non-null because its getters are called directly. Repeated startForeground
     * calls with the same notification ID replace the shown notification, and the play/pause state
     * comes from isPlayerPlaying at call time.
     */
    private void updateNotification(SidTune songInfo) {

        String title = StringUtils.Companion.formatSongInfoForNotificationBar(getResources(), songInfo);
        String songTitle = songInfo.getInfoStringTitle();
        String songAuthor = songInfo.getInfoStringAuthor();

        Notification notification = notifyManager.build(this, R.drawable.app_notify_icon,
                title, songTitle, songAuthor, isPlayerPlaying());
        startForeground(Notifications.NOTIFICATION_ID, notification);
    }

    private void updateMediaSesstionMetaData(SidTune songInfo, long duration) {
        MediaMetadataCompat meta = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, songInfo.getInfoStringTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, songInfo.getInfoStringAuthor())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, songInfo.getInfoStringCopyright())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, currentSongListIndex)
                .build();

        if (mediaSession != null) {
            mediaSession.setMetadata(meta);
        }
    }

    private void updateMediaSessionPlaybackState(int state, long elapsedTime) {

        // Only ACTION_PLAY is advertised. The position is stamped with the current elapsedRealtime
        // at speed 1.0, which lets controllers extrapolate progress.
        PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY)
                .setState(state, elapsedTime, 1.0f, SystemClock.elapsedRealtime())
                .build();

        if (mediaSession != null) {
            mediaSession.setPlaybackState(playbackState);
        }
    }

    /**
     * Returns true only when a BROWSE click entered a directory or its parent, meaning the list
     * changed and nothing was loaded. Otherwise it records state and index, loads the song and
     * returns false whatever the load result was.
     */
    public boolean handleItemClick(int clickedItemIndex, ViewState state) {

        if (state == ViewState.BROWSE) {
            if (fileManager.isParentDirectory(clickedItemIndex)) {
                fileManager.gotoParentDirectory();
                return true;
            }
            if (fileManager.isDirectory(clickedItemIndex)) {
                fileManager.gotoDirectory(clickedItemIndex);
                return true;
            }
        }

        // Must be set before loadSong, because getPath reads currentState to pick the list.
        currentState = state;

        currentSongListIndex = clickedItemIndex;

        loadSong(currentSongListIndex);

        return false;
    }

    public boolean loadSong(int songListIndex) {
        return loadSong(songListIndex, 0);
    }

    /**
     * songNumber goes to sidPlayer.setSong; the one-argument overload passes 0. When the player is
     * running, the return value is that of stopSongAndNotify, because the actual load runs later
     * inside its callback.
     */
    public boolean loadSong(int songListIndex, int songNumber) {

        // The index is stored before any check, so it stays changed even if the file turns out
        // empty or fails to load.
        currentSongListIndex = songListIndex;

        final String songPath = getPath();

        // Default length is stored in minutes; a setting of 3 gives 3 * 60 * 1000 = 180000 ms, and
        // the 1000L makes the final product long.
        final long songLength = preferences.getDefaultSongLength() * 60 * 1000L;

        long[] durations = fileManager.searchHvscForSongDurations(songPath);
        // With no durations found, 100 slots are filled with the default length, so every sub-song
        // number up to 100 gets it.
        if (durations.length == 0) {
            durations = new long[100];
            Arrays.fill(durations, songLength);
        }
        final long[] songDurations = durations;

        final byte[] songBytes = fileManager.readFile(songPath);
        if (songBytes == null || songBytes.length == 0) {
            return false;
        }

        // A running player must be stopped first; the new tune is loaded and started in the stop
        // callback.
        if (sidPlayer.isPlayerRunning()) {
            return sidPlayer.stopSongAndNotify(() -> {
                if (sidPlayer.loadSong(songBytes, songDurations)) {

                    DebugLog.Companion.d(tag, "loadSong()");

                    sidPlayer.setSong(songNumber);

                    currentSongInfo = sidPlayer.getSongInfo().copy();
                    currentSongPath = songPath;

                    // If the player is not paused, playback of the new tune starts. If it is
                    // paused, only the notification and metadata are refreshed and the tune waits.
                    if (!sidPlayer.isPlayerPaused()) {
                        sidPlayer.playSong();
                    } else {
                        updateNotification(currentSongInfo);
                        updateMediaSesstionMetaData(currentSongInfo, sidPlayer.getCurrentSongDuration());
                    }
                }
            });
        } else {
            // With an idle player the tune is loaded and shown but not started; playSong starts
            // it.
            if (sidPlayer.loadSong(songBytes, songDurations)) {

                DebugLog.Companion.d(tag, "loadSong()");

                sidPlayer.setSong(songNumber);

                currentSongInfo = sidPlayer.getSongInfo().copy();
                currentSongPath = songPath;

                updateNotification(currentSongInfo);
                updateMediaSesstionMetaData(currentSongInfo, sidPlayer.getCurrentSongDuration());

                return true;
            } else {
                return false;
            }
        }
    }

    public boolean reloadSong() {
        // Loads the same list entry again at the player's current sub-song number instead of
        // sub-song 0.
        return loadSong(currentSongListIndex, sidPlayer.getCurrentSong());
    }

    public boolean playSong() {

        // A player that is not running gets a fresh start with a listener; a running one, such as
        // a paused one, is resumed instead.
        if (!sidPlayer.isPlayerRunning()) {
            return sidPlayer.playSongAndNotify(new SidPlayer.PlaySongListener() {
                @Override
                public void onNext(int currentSong) {
                    DebugLog.Companion.d(tag, "playSong():onNext():" + currentSong);
                }

                @Override
                public void onPlay() {
                    DebugLog.Companion.d(tag, "playSong():onPlay()");
                    // Notification, metadata and state are refreshed only once the player reports
                    // it has actually started.
                    updateNotification(currentSongInfo);
                    updateMediaSesstionMetaData(currentSongInfo, sidPlayer.getCurrentSongDuration());
                    updateMediaSessionPlaybackState(PlaybackStateCompat.STATE_PLAYING, sidPlayer.getPlayerElapsedTime());
                }

                @Override
                public void onStop() {
                    DebugLog.Companion.d(tag, "playSong():onStop()");
                    // At the end of a tune it advances to the next file. If there is none, or that
                    // load fails, it pauses.
                    if (!nextFile()) {
                        pauseSong();
                    }
                }

                @Override
                public void onData(short[] data, long currentSongTime) {
                }
            });
        } else {
            // Resume refreshes the notification and state but not the metadata, since the tune is
            // unchanged.
            if (sidPlayer.resumeSong()) {

                DebugLog.Companion.d(tag, "playSong():resumeSong()");

                updateNotification(currentSongInfo);
                updateMediaSessionPlaybackState(PlaybackStateCompat.STATE_PLAYING, sidPlayer.getPlayerElapsedTime());

                return true;
            } else {
                return false;
            }
        }
    }

    public boolean pauseSong() {
        // Notification and session state are updated only when the player accepts the pause;
        // otherwise it returns false and shows nothing new.
        if (sidPlayer.pauseSong()) {

            DebugLog.Companion.d(tag, "pauseSong()");

            updateNotification(currentSongInfo);
            updateMediaSessionPlaybackState(PlaybackStateCompat.STATE_PAUSED, sidPlayer.getPlayerElapsedTime());

            return true;
        } else {
            return false;
        }
    }

    /**
     * Sub-songs are counted from 1 here. From sub-song 3 it loads sub-song 2 of the same file, and
     * at sub-song 1 it returns false.
     */
    public boolean previousSong() {

        if (!sidPlayer.isSongLoaded()) return false;

        int currentSong = sidPlayer.getCurrentSong();
        if (currentSong > 1) {

            boolean success = loadSong(currentSongListIndex, currentSong - 1);

            if (success) {
                DebugLog.Companion.d(tag, "previousSong()");
            }

            return success;
        } else {
            return false;
        }
    }

    public boolean nextSong() {

        if (!sidPlayer.isSongLoaded()) return false;

        int currentSong = sidPlayer.getCurrentSong();
        // The upper bound is the tune's song count; with 4 sub-songs, sub-song 4 returns false and
        // sub-song 3 loads 4.
        if (currentSong < sidPlayer.getSongInfo().getSongs()) {

            boolean success = loadSong(currentSongListIndex, currentSong + 1);

            if (success) {
                DebugLog.Companion.d(tag, "nextSong()");
            }

            return success;
        } else {
            return false;
        }
    }

    public boolean previousFile() {

        boolean status = false;

        int startIndex = getStartIndex();

        // The lower bound depends on the list: in BROWSE the index never steps below 1, elsewhere
        // not below 0.
        if (currentSongListIndex > startIndex) {

            // The index moves before loading, so a failed load still leaves it on the new entry.
            currentSongListIndex = currentSongListIndex - 1;

            status = loadSong(currentSongListIndex);

            if (status == true) {
                DebugLog.Companion.d(tag, "previousFile()");
            }
        }

        return status;
    }

    public boolean nextFile() {

        boolean status = false;

        int endIndex = getEndIndex();

        // The last valid index is size - 1. With 5 entries it advances only while the index is
        // below 4; from -1 on a non-empty list it goes to 0.
        if (currentSongListIndex < (endIndex - 1)) {

            currentSongListIndex = currentSongListIndex + 1;

            status = loadSong(currentSongListIndex);

            if (status == true) {
                DebugLog.Companion.d(tag, "nextFile()");
            }
        }

        return status;
    }

    /**
     * Any state without a case, including PLAYER, falls through to an empty path.
     */
    private String getPath() {

        switch (currentState) {
            case BROWSE:
                return fileManager.getFilePath(currentSongListIndex);
            case SEARCH:
                return fileManager.getSearchPath(currentSongListIndex);
            case PLAYLIST:
                return playlistManager.getFilePath(currentSongListIndex);
        }

        return "";
    }

    private int getStartIndex() {

        switch (currentState) {
            case BROWSE:
                return 1;
        }

        return 0;
    }

    private int getEndIndex() {

        // List sizes are read fresh on each call, so they reflect the latest browse, search or
        // playlist contents.
        switch (currentState) {
            case BROWSE:
                return fileManager.getFileList().size();
            case SEARCH:
                return fileManager.getSearchList().size();
            case PLAYLIST:
                return playlistManager.getItems().size();
        }

        return 0;
    }

    public SidTune getCurrentSongInfo() {
        return currentSongInfo;
    }

    public int getCurrentSong() {
        return sidPlayer.getCurrentSong();
    }

    public long getCurrentSongDuration() {
        return sidPlayer.getCurrentSongDuration();
    }

    public long getPlayerElapsedTime() {
        return sidPlayer.getPlayerElapsedTime();
    }

    public int getPlayerAudioTrackSessionId() {
        return sidPlayer.getPlayerAudioTrackSessionId();
    }

    public void setPlayerCfgSidModel(int sidModel) {
        sidPlayer.setCfgSidModel(sidModel);
    }

    public void setPlayerCfgFilter(boolean status) {
        sidPlayer.setCfgFilter(status);
    }

    public void setPlayerCfgFilterBias(float bias) {
        sidPlayer.setCfgFilterBias(bias);
    }

    public void setPlayerCfgDigiBoost(boolean state) {
        sidPlayer.setCfgDigiBoost(state);
    }

    public void setPlayerCfgVoiceEnabled(int voiceNum, boolean status) {
        sidPlayer.setCfgVoiceEnabled(voiceNum, status);
    }

    public boolean isPlayerPlaying() {
        // All three must hold: a tune loaded, the player running, and the player not paused. The
        // toggles above use this to choose between play and pause.
        return sidPlayer.isSongLoaded() && sidPlayer.isPlayerRunning() && !sidPlayer.isPlayerPaused();
    }

    /**
     * The hvsc calls below, and the list getters, forward straight to fileManager with no state
     * kept here.
     */
    public int hasHvsc() {
        return fileManager.hasHvsc();
    }

    public boolean checkHvsc(int hvsc) {
        return fileManager.checkHvsc(hvsc);
    }

    public boolean downloadHvsc(int hvsc, ResponseBody hvscBody, DownloadFileCallback callback) {
        return fileManager.downloadHvsc(hvsc, hvscBody, callback);
    }

    public boolean unpackHvsc(int hvsc, UnzipFileCallback callback) {
        return fileManager.unpackHvsc(hvsc, callback);
    }

    public List<String> getFileList() {
        return fileManager.getFileList();
    }

    public List<String> getSearchList() {
        return fileManager.getSearchList();
    }

    public List<String> searchHvscForQuery(int hvsc, String query) {
        return fileManager.searchHvscForQuery(hvsc, query);
    }

    public String getPlaylistTitle() {
        return playlistManager.getTitle();
    }

    public List<String> getPlaylistItems() {
        return playlistManager.getItems();
    }

    public boolean addToPlaylist() {

        // Uses the last successfully loaded path, which is null before the first load.
        return playlistManager.addFile(currentSongPath);
    }

    public boolean removeFromPlaylist() {

        return playlistManager.removeFile(currentSongPath);
    }

    public boolean cleanUpPlaylist() {
        return playlistManager.cleanUp();
    }

    public void setLatestHvsc(int latestHvsc) {
        playlistManager.setLatestHvsc(latestHvsc);
    }

}

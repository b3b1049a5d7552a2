/*
 * Plays a SID tune through native code into an Android AudioTrack on a background thread. A caller
 * loads tune bytes with per-song durations, picks a song with setSong, then starts playback; the
 * loop fills a 1024-sample buffer natively, writes it to the track and moves to the next song near
 * each duration's end. Pause, resume and stop only flip volatile flags the loop reads, and the
 * thread itself cleans up, unloading the tune before calling any stop listener.
 */
package org.talbevan.android.sidamp.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.Arrays;

public class SidPlayer implements Runnable {

    /**
     * Samples per native fill and per AudioTrack write; 32 times this sets the floor for the
     * track's buffer size.
     */
    private static final int PLAYER_SONG_BUFFER_SIZE = 1024;
    /**
     * Milliseconds before a song's duration at which the loop moves on: a 180000 ms song advances
     * once 179500 ms have elapsed.
     */
    private static final int PLAYER_SONG_END_MILLIS = 500;

    private final String tag;

    /**
     * Native handle of the loaded tune; 0 means none is loaded.
     */
    private long songHandle;
    private SidTune songInfo;

    // Set while a player thread runs or cleans up; the thread clears it when its cleanup ends.
    private volatile Thread playerThread;
    private AudioTrack playerAudioTrack;

    /**
     * 1-based song number once setSong runs; -1 until then, and 0 after a player thread's cleanup.
     */
    private int currentSong;
    private long [] songDurations;
    private short[] songBuffer;
    private long playerStartTime;
    private long playerElapsedTime;

    // volatile: set on the caller's thread, read in the player thread's loop
    private volatile boolean playerRunning;
    private volatile boolean playerPaused;

    private PlaySongListener playSongListener;
    private StopSongListener stopSongListener;

    public interface PlaySongListener {
        void onPlay();
        void onData(short[] songData, long elapsedTime);
        void onNext(int currentSong);
        void onStop();
    }

    public interface StopSongListener {
        void onStop();
    }

    public SidPlayer() {
        this.tag = getClass().getSimpleName();
        this.currentSong = -1;
        // getMinBufferSize reports bytes; if it returns less than 32768, or a negative error code,
        // the Math.max below uses 32768 bytes (1024 * 32).
        int songBufferSize = AudioTrack.getMinBufferSize(
                44100,
                AudioFormat.ENCODING_PCM_16BIT,
                AudioFormat.CHANNEL_OUT_MONO);
        // One track for the player's whole life: 44100 Hz mono 16-bit PCM in stream mode, fed by
        // write calls from the player thread.
        playerAudioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                44100,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                Math.max(songBufferSize, PLAYER_SONG_BUFFER_SIZE * 32),
                AudioTrack.MODE_STREAM);
    }

    public void release() {
        // A player thread that still runs or cleans up uses the AudioTrack, so it is stopped and
        // calls release again once its cleanup ends.
        if (playerThread != null) {
            stopSongListener = this::release;
            // This also ends a paused loop, since the loop tests playerRunning on every pass.
            playerRunning = false;
            return;
        }
        if (playerAudioTrack != null) {
            playerAudioTrack.release();
        }

        if (!isPlayerRunning()) {
            playerThread = null;
        }
    }

    /**
     * Refused while playing and until a stopped player thread has cleaned up. Returns false for
     * null input, when native loading gives handle 0, or when it returns no tune info. A tune
     * loaded before is unloaded first.
     */
    public boolean loadSong(byte[] songData, long[] songDurations) {

        if (!isPlayerRunning() && playerThread == null && songData != null && songDurations != null) {
            if (this.songHandle != 0) {
                unloadSongN(this.songHandle);
            }
            this.songHandle = loadSongN(songData, songData.length);
            if (this.songHandle != 0) {
                // When the info is null the handle stays set but isSongLoaded reports false, so
                // playback calls refuse; the next loadSong frees that handle.
                this.songInfo = getSongInfoN(this.songHandle);
                if (this.songInfo != null) {
                    this.songDurations = songDurations;
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public boolean setSong(int song) {
        // Song numbers run from 1 to getSongs(); 0 picks the tune's start song. With 5 songs and
        // start song 3, setSong(0) selects 3 and setSong(6) returns false.
        if (isSongLoaded() && song >= 0 && song <= songInfo.getSongs()) {
            // Restarting the clock resets the elapsed time the loop compares with the duration, so
            // an auto-advanced song also starts from zero.
            this.playerStartTime = System.currentTimeMillis();
            this.playerElapsedTime = 0;
            if (song == 0) {
                song = songInfo.getStartSong();
            }
            this.currentSong = song;
            setSongN(songHandle, song);
            return true;
        }
        return false;
    }

    public void setCfgSidModel(int sidModel) {
        // Forwarded to native code straight away, without needing a loaded tune.
        setCfgSidModelN(sidModel);
    }

    public void setCfgFilter(boolean enabled) {
        setCfgFilterN(enabled);
    }

    public void setCfgFilterBias(float filterBias) {
        setCfgFilterBiasN(filterBias);
    }

    public void setCfgDigiBoost(boolean enabled) {
        setCfgDigiBoostN(enabled);
    }

    public void setCfgVoiceEnabled(int voice, boolean enabled) {
        setCfgVoiceEnabledN(voice, enabled);
    }

    /**
     * Needs a loaded tune and a song chosen by setSong, and no player thread still cleaning up.
     * Starts a new player thread that loops until stopSong.
     */
    public boolean playSong() {
        if (isSongLoaded() && !isPlayerRunning() && playerThread == null && this.currentSong >= 0) {
            this.songBuffer = new short[PLAYER_SONG_BUFFER_SIZE];
            Arrays.fill(this.songBuffer, (short) 0);
            if (playerAudioTrack != null) {
                playerAudioTrack.flush();
                playerAudioTrack.play();
                // Flags are set before start so the new thread sees playerRunning true and enters
                // its loop.
                playerRunning = true;
                playerPaused = false;
                playerThread = new Thread(this);
                playerThread.start();
                return true;
            }
        }
        return false;
    }

    public boolean playSongAndNotify(PlaySongListener playSongListener) {
        // Set first so the new thread can call onPlay; cleared again if playback does not start.
        this.playSongListener = playSongListener;
        if (playSong()) {
            return true;
        }
        this.playSongListener = null;
        return false;
    }

    public boolean pauseSong() {
        if (isSongLoaded() && isPlayerRunning() && !isPlayerPaused()) {
            // Only a flag: the loop keeps cycling but skips filling, writing and timing while it
            // is set.
            playerPaused = true;
            return true;
        }
        return false;
    }

    public boolean resumeSong() {
        if (isSongLoaded() && isPlayerRunning() && isPlayerPaused()) {
            playerPaused = false;
            // Shifting the start back by the elapsed time makes the clock continue: paused at
            // 20000 ms, it reads about 20000 ms again just after resuming.
            playerStartTime = System.currentTimeMillis() - playerElapsedTime;
            return true;
        }
        return false;
    }

    public boolean stopSong() {
        if (isSongLoaded() && isPlayerRunning()) {
            // Returns at once; the player thread leaves its loop after its current pass and cleans
            // up afterwards.
            playerRunning = false;
            return true;
        }
        return false;
    }

    /**
     * The listener is cleared, then called on the player thread once cleanup ends.
     */
    public boolean stopSongAndNotify(StopSongListener stopSongListener) {
        this.stopSongListener = stopSongListener;
        if (stopSong()) {
            return true;
        }
        this.stopSongListener = null;
        return false;
    }

    public SidTune getSongInfo() {
        return songInfo;
    }

    public int getCurrentSong() {
        return currentSong;
    }

    public long getCurrentSongDuration() {
        if (isSongLoaded() && songDurations != null) {
            // Song numbers are 1-based, so song 2 reads songDurations[1]; a number outside the
            // array, or 0 or -1, gives 0.
            if (currentSong > 0 && (currentSong - 1) < songDurations.length) {
                return songDurations[currentSong - 1];
            }
        }
        return 0;
    }

    public long getPlayerElapsedTime() {
        return playerElapsedTime;
    }

    public int getPlayerAudioTrackSessionId() {
        return playerAudioTrack != null ? playerAudioTrack.getAudioSessionId() : -1;
    }

    public boolean isSongLoaded() {
        return songHandle != 0 && songInfo != null;
    }

    public boolean isPlayerRunning() {
        return playerRunning;
    }

    public boolean isPlayerPaused() {
        return playerPaused;
    }

    @Override
    public void run() {

        if (!isSongLoaded() ||
                songBuffer == null ||
                playerAudioTrack == null ||
                currentSong == -1) {
            return;
        }

        Log.d(tag, "run():thread started");

        if (playSongListener != null) {
            playSongListener.onPlay();
        }

        playerStartTime = System.currentTimeMillis();

        while (playerRunning) {
            if (!playerPaused) {
                getSongDataN(songHandle, songBuffer, songBuffer.length);
                if (playerAudioTrack != null) {
                    // In stream mode write blocks until the samples are queued, which paces the
                    // loop at the playback rate.
                    playerAudioTrack.write(songBuffer, 0, songBuffer.length);
                }
                playerElapsedTime = System.currentTimeMillis() - playerStartTime;
                if (playSongListener != null) {
                    playSongListener.onData(songBuffer, playerElapsedTime);
                }
                // With a duration of 0 the threshold is -500, so this check passes on the first
                // buffer.
                if (playerElapsedTime >= getCurrentSongDuration() - PLAYER_SONG_END_MILLIS) {
                    // Before the last song it moves on with setSong and onNext; at the last song
                    // it only calls onStop, and since the loop runs until stopSong, onStop repeats
                    // on each later pass.
                    if (currentSong < songInfo.getSongs()) {
                        setSong(currentSong + 1);
                        if (playSongListener != null) {
                            playSongListener.onNext(currentSong);
                        }
                    } // last song
                    else if (playSongListener != null) {
                        playSongListener.onStop();
                    }
                }
            }
        }

        // cleanup

        playerElapsedTime = 0;
        if (playerAudioTrack != null) {
            // pause then flush discards audio still queued in the track, so it is not played out.
            playerAudioTrack.pause();
            playerAudioTrack.flush();
        }

        // The tune is unloaded, so after a stop loadSong must run before the next setSong or
        // playSong.
        unloadSongN(songHandle);
        songHandle = 0;
        songInfo = null;
        songDurations = null;
        currentSong = 0;
        Arrays.fill(songBuffer, (short) 0);
        // Cleanup is done: loadSong and playSong may run again, also from the listener below.
        playerThread = null;

        // Cleared before the call: the listener may start a new thread, whose stop can set a new
        // listener before this one returns.
        StopSongListener listener = stopSongListener;
        stopSongListener = null;
        if (listener != null) {
            listener.onStop();
        }

        Log.d(tag, "run():thread stopped");

    }

    private native long loadSongN(byte[] songData, int songSize);

    private native void unloadSongN(long songHandle);

    private native SidTune getSongInfoN(long songHandle);

    private native void setSongN(long songHandle, int song);

    private native int getSongDataN(long songHandle, short[] songBuffer, int songBufferLen);

    private native void setCfgSidModelN(int sidModel);

    private native void setCfgFilterN(boolean enabled);

    private native void setCfgFilterBiasN(float filterBias);

    private native void setCfgDigiBoostN(boolean enabled);

    private native void setCfgVoiceEnabledN(int voice, boolean enabled);

    static {
        // Runs once when the class initialises, loading the shared C++ runtime ahead of the player
        // library so the native methods resolve.
        System.loadLibrary("c++_shared");
        System.loadLibrary("SidPlayer");
    }

}

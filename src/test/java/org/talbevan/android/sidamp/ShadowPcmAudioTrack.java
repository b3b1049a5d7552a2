package org.talbevan.android.sidamp;

import android.media.AudioTrack;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Plays Android's part for 16-bit writes, which Robolectric leaves out: a stream write takes as
 * long as its samples last at 44100 Hz. The loudest sample written is kept for the tests, the
 * last samples for the Visualizer (ShadowDeviceVisualizer).
 */
@Implements(AudioTrack.class)
public class ShadowPcmAudioTrack extends ShadowAudioTrack {

    private static volatile int peak;
    private static volatile short[] output = new short[0];

    public static void reset() {
        peak = 0;
    }

    /** The loudest sample written since reset(). */
    public static int peak() {
        return peak;
    }

    /** The samples of the last write. */
    public static short[] output() {
        return output;
    }

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        int loudest = peak;
        for (int i = offset; i < offset + size; i++) {
            loudest = Math.max(loudest, Math.abs(data[i]));
        }
        peak = loudest;
        output = Arrays.copyOfRange(data, offset, offset + size);
        try {
            Thread.sleep(size * 1000L / 44100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return size;
    }
}

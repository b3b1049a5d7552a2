package org.talbevan.android.sidamp;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Plays the device's part that Robolectric leaves out: the two static Visualizer limits, and a
 * waveform captured from what was last written to the AudioTrack (unsigned 8-bit, 128 is
 * silence, as Android gives it). capture() delivers one capture, as the device does at its rate.
 */
@Implements(Visualizer.class)
public class ShadowDeviceVisualizer extends ShadowVisualizer {

    private static ShadowDeviceVisualizer latest;

    /** One waveform capture to the listener of the Visualizer that the app set up last. */
    public static void capture() {
        latest.triggerDataCapture();
    }

    @Override
    @Implementation
    protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate,
                                         boolean waveform, boolean fft) {
        latest = this;
        setSource(new VisualizerSource() {
            @Override
            public int getWaveForm(byte[] bytes) {
                short[] output = ShadowPcmAudioTrack.output();
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) ((i < output.length ? output[i] >> 8 : 0) + 128);
                }
                return Visualizer.SUCCESS;
            }
        });
        return super.setDataCaptureListener(listener, rate, waveform, fft);
    }

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[] {128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}

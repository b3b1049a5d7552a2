/*
 * Uses SidPlayer directly, without the app. loadSong takes PSID bytes and one length in ms per
 * song, setSong picks a song, and playSong starts a player thread. stopSongAndNotify ends it and
 * calls back once the thread is done. Audio goes through ShadowPcmAudioTrack, so peak() shows what
 * was written and writes take real time. The tests check the order of calls around a stop or
 * release, song-number limits and rejection of data that is not a tune.
 */
package org.talbevan.android.sidamp.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.talbevan.android.sidamp.ShadowPcmAudioTrack;
import org.talbevan.android.sidamp.Tunes;

@RunWith(RobolectricTestRunner.class)
public class SidPlayerTest {

    @Test
    public void handMadeTuneLoadsAndPlaysAudibleSamples() throws Exception {
        ShadowPcmAudioTrack.reset();
        SidPlayer player = new SidPlayer();

        // Two lengths for the tune's two songs.
        assertTrue(player.loadSong(Tunes.psid("Test Tune", "Tester", "2026 Test"), new long[] {60000, 60000}));
        SidTune info = player.getSongInfo();
        assertEquals("Test Tune", info.getInfoStringTitle());
        assertEquals("Tester", info.getInfoStringAuthor());
        assertEquals(2, info.getSongs());

        // Song 0 picks the header's start song, reported as 1.
        assertTrue(player.setSong(0));
        assertEquals(1, player.getCurrentSong());
        assertTrue(player.playSong());
        // Gives the thread time to write samples.
        Thread.sleep(300);
        CountDownLatch stopped = new CountDownLatch(1);
        // The latch counts down in the callback. Waiting up to 5 s shows the thread really ended.
        assertTrue(player.stopSongAndNotify(stopped::countDown));
        assertTrue(stopped.await(5, TimeUnit.SECONDS));

        assertTrue("peak " + ShadowPcmAudioTrack.peak(), ShadowPcmAudioTrack.peak() > 1000);
        // A finished stop leaves no tune loaded.
        assertFalse(player.isSongLoaded());
    }

    @Test
    public void stoppedPlayerTakesNoTuneOrPlayUntilItsThreadHasCleanedUp() throws Exception {
        SidPlayer player = new SidPlayer();
        byte[] tune = Tunes.psid("Test Tune", "Tester", "2026 Test");
        assertTrue(player.loadSong(tune, new long[] {60000}));
        assertTrue(player.setSong(1));
        assertTrue(player.playSong());
        Thread.sleep(100);

        CountDownLatch stopped = new CountDownLatch(1);
        assertTrue(player.stopSongAndNotify(stopped::countDown));
        // A load issued during the thread's cleanup is not checked on its own; play is refused at
        // this point. After cleanup, isSongLoaded must still match what this load reported.
        boolean loaded = player.loadSong(tune, new long[] {60000});
        assertFalse(player.playSong());
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
        Thread.sleep(100);
        assertEquals(loaded, player.isSongLoaded());

        assertTrue(player.loadSong(tune, new long[] {60000}));
        assertTrue(player.setSong(1));
        assertTrue(player.playSong());
        Thread.sleep(100);
        // release while playing. The loop polls up to 50 times at 100 ms, 5 s in all, for the
        // cleanup to unload the tune.
        player.release();
        for (int i = 0; i < 50 && player.isSongLoaded(); i++) {
            Thread.sleep(100);
        }
        assertFalse("a release while playing ends the thread's cleanup", player.isSongLoaded());
    }

    @Test
    public void songNumbersAreCheckedAndTakeTheirOwnLength() {
        SidPlayer player = new SidPlayer();
        assertTrue(player.loadSong(Tunes.psid("Test Tune", "Tester", "2026 Test"), new long[] {30000, 45000}));

        // With two songs, 0 to 2 are accepted, and 3 and -1 are refused.
        assertFalse(player.setSong(3));
        assertFalse(player.setSong(-1));
        assertTrue(player.setSong(2));
        assertEquals(45000, player.getCurrentSongDuration());
        assertTrue(player.setSong(0));
        assertEquals(1, player.getCurrentSong());
        assertEquals(30000, player.getCurrentSongDuration());
    }

    @Test
    public void dataThatIsNoSidFailsToLoad() {
        SidPlayer player = new SidPlayer();

        // Bytes without a PSID header fail to load, and play is then refused too.
        assertFalse(player.loadSong("no tune here".getBytes(StandardCharsets.US_ASCII), new long[] {60000}));
        assertFalse(player.isSongLoaded());
        assertFalse(player.playSong());
    }
}

/*
 * Checks how FileManager reads song lengths from Songlengths files and picks the highest complete
 * numbered HVSC folder, using files written under SidAMP on Robolectric's external storage.
 */
package org.talbevan.android.sidamp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The file rules behind song lengths and the collection check. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    private static void write(String path, String text) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Parent folders are created first, so nested paths can be written in one call.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void songLengthsComeFromTheNearestSonglengthsFile() throws IOException {
        write("SidAMP/C/DOCUMENTS/Songlengths.md5", "; /X/Tune.sid\nabc=9:99\n");
        // Both files list Tune.sid under the C folder; the expected lengths match the .txt entry,
        // not the 9:99 in the .md5.
        write("SidAMP/C/DOCUMENTS/Songlengths.txt", "[Database]\n; /X/Other.sid\nabc=0:10\n; /X/Tune.sid\nabc=1:23.5(G) 0:07(M)(Z) 10:00\n");
        FileManager files = new FileManager(RuntimeEnvironment.getApplication());

        // 1:23.5(G) is expected as 83000 ms, so the fraction and the bracketed tags are dropped;
        // 10:00 gives 600000.
        assertArrayEquals(new long[] {83000, 7000, 600000}, files.searchHvscForSongDurations("/SidAMP/C/X/Tune.sid"));
        assertEquals(0, files.searchHvscForSongDurations("/SidAMP/C/X/Unlisted.sid").length);
        assertEquals(0, files.searchHvscForSongDurations("/SidAMP/Elsewhere/Tune.sid").length);
    }

    @Test
    public void onlyCompleteNumberedCollectionsCount() throws IOException {
        // Versions 79 and 80 and a folder named extra get all three parts, while 81 gets DEMOS
        // only, so 80 is the highest complete numbered collection.
        for (String version : new String[] {"79", "80", "extra"}) {
            for (String part : new String[] {"DEMOS", "GAMES", "MUSICIANS"}) {
                new File(Environment.getExternalStorageDirectory(), "SidAMP/hvsc/" + version + "/C64Music/" + part).mkdirs();
            }
        }
        new File(Environment.getExternalStorageDirectory(), "SidAMP/hvsc/81/C64Music/DEMOS").mkdirs();
        FileManager files = new FileManager(RuntimeEnvironment.getApplication());

        assertEquals(80, files.hasHvsc());
        assertTrue(files.checkHvsc(79));
        assertEquals(false, files.checkHvsc(81));
    }
}

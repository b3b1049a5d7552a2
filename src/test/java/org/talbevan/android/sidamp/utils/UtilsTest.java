/*
 * Tests the Kotlin helpers, called from Java through their Companion objects. FileUtils covers
 * listing, unzipping and reading, JsonUtils covers parsing the server reply, StringUtils fits text
 * and formats times, and DisplayUtils picks the font size. File helpers take a root path plus a
 * path starting with "/", so each test works under its own TemporaryFolder.
 */
package org.talbevan.android.sidamp.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlin.Pair;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.talbevan.android.sidamp.model.hvsc.HvscVersion;
import org.talbevan.android.sidamp.ui.components.model.Gravity;

/** The rules in utils that browsing, unpacking, the server reply and the screen rest on. */
public class UtilsTest {

    /**
     * A new folder for each test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void directoryListPutsFoldersFirstAndParentOnlyBelowTheRoot() throws IOException {
        File root = folder.getRoot();
        new File(root, "SidAMP/zeta").mkdirs();
        new File(root, "SidAMP/Alpha").mkdirs();
        new File(root, "SidAMP/b.sid").createNewFile();
        // A.SID.txt does not end in .sid and must not be listed. The list shows "/.." first, then
        // folders (Alpha before zeta, ignoring case), then the .sid files in order.
        new File(root, "SidAMP/A.SID.txt").createNewFile();
        new File(root, "SidAMP/a.sid").createNewFile();
        String[] sid = {".sid"};

        assertEquals(Arrays.asList("/..", "/Alpha", "/zeta", "a.sid", "b.sid"),
                FileUtils.Companion.getDirectoryList(root.getPath(), "/SidAMP", sid));
        // At the root itself the list has no "/..".
        assertEquals(Arrays.asList("/SidAMP"), FileUtils.Companion.getDirectoryList(root.getPath(), "", sid));
        // A folder that does not exist yields only "/..".
        assertEquals(Arrays.asList("/.."), FileUtils.Companion.getDirectoryList(root.getPath(), "/missing", sid));
    }

    @Test
    public void unzipWritesTheTreeAndRefusesEntriesOutsideTheTarget() throws IOException {
        File root = folder.getRoot();
        // good.zip holds a directory entry and one file. evil.zip names a path that would land
        // outside the target.
        zip(new File(root, "good.zip"), "C64Music/DEMOS/", "C64Music/GAMES/x.sid");
        zip(new File(root, "evil.zip"), "../outside.sid");
        // A one-element array lets the anonymous callback record the failing name.
        String[] failed = new String[1];
        UnzipFileCallback callback = new UnzipFileCallback() {
            @Override
            public void onUnzip(String fileName, long fileSize, long bytesWritten) {
            }

            @Override
            public void onError(String fileName, Exception exception) {
                failed[0] = fileName;
            }
        };
        // The target folder is created before unzipping.
        new File(root, "out").mkdirs();

        assertTrue(FileUtils.Companion.unzipFile(root.getPath(), "/good.zip", "/out", callback));
        assertTrue(new File(root, "out/C64Music/DEMOS").isDirectory());
        // The zip helper gives every file entry the bytes "data".
        assertArrayEquals("data".getBytes(StandardCharsets.US_ASCII),
                FileUtils.Companion.readFile(root.getPath(), "/out/C64Music/GAMES/x.sid"));
        assertNull(failed[0]);

        // The unzip fails, the bad entry is reported by name, and nothing is written beside out.
        assertFalse(FileUtils.Companion.unzipFile(root.getPath(), "/evil.zip", "/out", callback));
        assertEquals("../outside.sid", failed[0]);
        assertFalse(new File(root, "outside.sid").exists());
    }

    /**
     * Names ending in "/" become directory entries with no data; others get the four bytes "data".
     */
    private static void zip(File file, String... names) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    zip.write("data".getBytes(StandardCharsets.US_ASCII));
                }
                zip.closeEntry();
            }
        }
    }

    @Test
    public void serverReplyIgnoresUnknownFieldsAndBadJsonGivesNull() {
        // "news" is a field HvscVersion must ignore.
        String reply = "{\"version\": 81, \"news\": \"x\", \"complete\": {\"url\": \"http://h/81.zip\", \"size\": 1}}";
        HvscVersion version = (HvscVersion) JsonUtils.Companion.readJson(reply.getBytes(StandardCharsets.UTF_8), HvscVersion.class);
        assertEquals(81, version.getVersion());
        assertEquals("http://h/81.zip", version.getComplete().getUrl());
        // Data that is not JSON gives null instead of an exception.
        assertNull(JsonUtils.Companion.readJson("not json".getBytes(StandardCharsets.UTF_8), HvscVersion.class));
    }

    @Test
    public void textFitsItsCells() {
        // Width 6: LEFT keeps 3 leading characters plus "...", RIGHT keeps "..." plus the last 3,
        // and CENTER_HORIZONTAL returns the text unchanged.
        assertEquals("abc...", StringUtils.Companion.ellipsizeText("abcdefghij", 6, Gravity.LEFT));
        assertEquals("...hij", StringUtils.Companion.ellipsizeText("abcdefghij", 6, Gravity.RIGHT));
        assertEquals("abcdefghij", StringUtils.Companion.ellipsizeText("abcdefghij", 6, Gravity.CENTER_HORIZONTAL));
        assertEquals("abc", StringUtils.Companion.clipText("abcdef", 3));
        assertEquals("2:05", StringUtils.Companion.formatMillis(125000));
        // 3725000 ms is 1 h 2 min 5 s. The hours are dropped, leaving "2:05".
        assertEquals("2:05", StringUtils.Companion.formatMillis(3725000));
    }

    @Test
    public void fontSizeIsTheLargestMultipleOfEightThatFits() {
        // 1080 / 40 = 27 px per column and 2000 / 25 = 80 px per row. The largest multiple of 8
        // not above 27 is 24.
        assertEquals(24, DisplayUtils.Companion.getFontSize(new Pair<>(1080, 2000), new Pair<>(40, 25)));
        // 40 rows of 40 px need more than 1500 - 64 px: one step of 16 less
        assertEquals(24, DisplayUtils.Companion.getFontSize(new Pair<>(1200, 1500), new Pair<>(24, 40)));
    }
}

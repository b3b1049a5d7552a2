/*
 * Manages the app's folders on external storage: it keeps a browsable listing limited to .sid
 * files, installs and checks downloaded HVSC archives, and looks up entries in the collection's
 * song-length document. The browse state (filePath and fileList) is shared by gotoDirectory,
 * gotoParentDirectory, isDirectory and getFilePath, so an index passed to them must refer to the
 * list most recently returned. Search results live in searchPath and searchList, and each
 * searchHvscForQuery call replaces them. An HVSC install runs downloadHvsc, then unpackHvsc, then
 * checkHvsc or hasHvsc to confirm that the expected folders exist.
 */
package org.talbevan.android.sidamp;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.talbevan.android.sidamp.utils.DownloadFileCallback;
import org.talbevan.android.sidamp.utils.FileUtils;
import org.talbevan.android.sidamp.utils.UnzipFileCallback;

public class FileManager {

    public static final String PATH_ROOT = "/SidAMP";
    public static final String PATH_PLAYLISTS = "/playlists";
    public static final String PATH_HVSC = "/hvsc";
    private static final String PATH_HVSC_GAMES = "/GAMES";
    private static final String PATH_HVSC_DEMOS = "/DEMOS";
    private static final String PATH_HVSC_MUSICIANS = "/MUSICIANS";
    private static final String PATH_HVSC_DOCUMENTS = "/DOCUMENTS";
    private static final String PATH_HVSC_DOCUMENTS_SONGLENGTHS_TXT = PATH_HVSC_DOCUMENTS + "/Songlengths.txt";
    private static final String PATH_HVSC_DOCUMENTS_SONGLENGTHS_MD5 = PATH_HVSC_DOCUMENTS + "/Songlengths.md5";

    private static final String[] SUPPORTED_EXTENSIONS = {".sid"};

    /**
     * Current browse directory, relative to the external storage root; it starts at PATH_ROOT and
     * changes only through gotoDirectory and gotoParentDirectory.
     */
    private String filePath;
    /**
     * Entries of filePath as FileUtils lists them; names carry a leading slash, and "/.." marks
     * the parent entry.
     */
    private List<String> fileList;
    private String searchPath;
    /**
     * Search hits are stored without their "; /" prefix, so getSearchPath can rejoin each one to
     * searchPath with a slash.
     */
    private List<String> searchList;

    /**
     * Creates the root, hvsc and playlists folders before listing the root, so the first listing
     * already contains them.
     */
    public FileManager(Context context) {
        FileUtils.Companion.createDirectory(getExternalRootPath(), PATH_ROOT);
        FileUtils.Companion.createDirectory(getExternalRootPath(), PATH_ROOT + PATH_HVSC);
        FileUtils.Companion.createDirectory(getExternalRootPath(), PATH_ROOT + PATH_PLAYLISTS);

        filePath = PATH_ROOT;
        fileList = FileUtils.Companion.getDirectoryList(getExternalRootPath(), filePath, SUPPORTED_EXTENSIONS);

        searchPath = "";
        searchList = new ArrayList<>();
    }

    public String getExternalRootPath() {
        return FileUtils.Companion.getExternalStorageDirectoryPath();
    }

    public byte[] readFile(String path) {
        return FileUtils.Companion.readFile(getExternalRootPath(), path);
    }

    public List<String> getFileList() {
        return fileList;
    }

    public String getFilePath(int i) {
        // Returns an empty string instead of throwing when the list is missing or the index is
        // past its end.
        return (fileList == null || i >= fileList.size()) ? "" : filePath + "/" + fileList.get(i);
    }

    public List<String> getSearchList() {
        return searchList;
    }

    public String getSearchPath(int i) {
        return (searchList == null || i >= searchList.size()) ? "" : searchPath + "/" + searchList.get(i);
    }

    public List<String> gotoParentDirectory() {
        // Cuts at the last slash, so /SidAMP/hvsc becomes /SidAMP, and /SidAMP becomes the empty
        // string, which is the storage root itself.
        filePath = filePath.substring(0, filePath.lastIndexOf('/'));
        fileList = FileUtils.Companion.getDirectoryList(getExternalRootPath(), filePath, SUPPORTED_EXTENSIONS);
        return fileList;
    }

    public List<String> gotoDirectory(int i) {
        // Entries already begin with a slash, so plain concatenation builds the child path, e.g.
        // /SidAMP + /hvsc.
        filePath = filePath + fileList.get(i);
        fileList = FileUtils.Companion.getDirectoryList(getExternalRootPath(), filePath, SUPPORTED_EXTENSIONS);
        return fileList;
    }

    public boolean isDirectory(int i) {
        return FileUtils.Companion.fileIsDirectory(getExternalRootPath(), filePath + fileList.get(i));
    }

    public boolean isParentDirectory(int i) {
        return fileList.get(i).equals("/..");
    }

    /**
     * Returns the version of the last folder under hvsc, in listing order, that passes checkHvsc,
     * or 0 when the folder is empty or no version passes.
     */
    public int hasHvsc() {
        List<String> hvscList = FileUtils.Companion.getDirectoryList(getExternalRootPath(), PATH_ROOT + PATH_HVSC, SUPPORTED_EXTENSIONS);
        int version = 0;
        if (hvscList.isEmpty()) {
            return version;
        }

        for (String hvscVersion : hvscList) {
            if (!hvscVersion.equals("/..")) {
                try {
                    // Drops the leading slash and parses the rest, so a folder named /83 gives
                    // version 83; a non-numeric name throws, and the error is printed and the
                    // folder skipped.
                    int v = Integer.parseInt(hvscVersion.substring(1));
                    if (checkHvsc(v)) {
                        version = v;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return version;
    }


    /**
     * Counts a version as installed only when its C64Music folder lists something and holds DEMOS,
     * GAMES and MUSICIANS subfolders.
     */
    public boolean checkHvsc(int version) {
        String hvscPath = PATH_ROOT + PATH_HVSC + "/" + version + "/C64Music";
        boolean isEmpty = FileUtils.Companion.getDirectoryList(getExternalRootPath(), hvscPath, SUPPORTED_EXTENSIONS).isEmpty();

        if (isEmpty) {
            return false;
        }

        boolean hasDemos = FileUtils.Companion.fileExists(getExternalRootPath(), hvscPath + PATH_HVSC_DEMOS);
        boolean hasGame = FileUtils.Companion.fileExists(getExternalRootPath(), hvscPath + PATH_HVSC_GAMES);
        boolean hasMusicians = FileUtils.Companion.fileExists(getExternalRootPath(), hvscPath + PATH_HVSC_MUSICIANS);

        return hasDemos && hasGame && hasMusicians;
    }

    /**
     * Writes the response body to hvsc/<version>/<version>.zip and returns false without writing
     * if the version folder cannot be created.
     */
    public boolean downloadHvsc(int version, ResponseBody body, DownloadFileCallback listener) {
        String hvscPath = PATH_ROOT + PATH_HVSC + "/" + version;
        String fileName = hvscPath + "/" + version + ".zip";

        boolean isCreated = FileUtils.Companion.createDirectory(getExternalRootPath(), hvscPath);
        if (!isCreated) {
            return false;
        }

        return FileUtils.Companion.downloadFile(getExternalRootPath(), fileName, body, listener);
    }

    /**
     * Needs the zip that downloadHvsc wrote; it is expected to contain C64Music.zip, which a
     * second pass extracts into the same version folder.
     */
    public boolean unpackHvsc(int version, UnzipFileCallback fileCallback) {
        String hvscPath = PATH_ROOT + PATH_HVSC + "/" + version;
        String fileName = hvscPath + "/" + version + ".zip";

        boolean isUnpacked = FileUtils.Companion.unzipFile(getExternalRootPath(), fileName, hvscPath, fileCallback);
        if (!isUnpacked) {
            return false;
        }

        String fileName2 = hvscPath + "/C64Music.zip";

        isUnpacked = FileUtils.Companion.unzipFile(getExternalRootPath(), fileName2, hvscPath, fileCallback);
        if (!isUnpacked) {
            return false;
        }

        // Both archives are deleted even if the first deletion fails, and the result is true only
        // when both deletions succeed.
        boolean isDeleted = FileUtils.Companion.deleteFile(getExternalRootPath(), fileName);
        boolean isDeleted1 = FileUtils.Companion.deleteFile(getExternalRootPath(), fileName2);

        return isDeleted && isDeleted1;
    }

    /**
     * Scans the path lines of the song-length document, using Songlengths.txt when it exists and
     * Songlengths.md5 otherwise.
     */
    public List<String> searchHvscForQuery(int version, String query) {
        searchPath = PATH_ROOT + PATH_HVSC + "/" + version + "/C64Music";
        searchList.clear();

        List<String> lines;
        if (FileUtils.Companion.fileExists(getExternalRootPath(), searchPath + "/" + PATH_HVSC_DOCUMENTS_SONGLENGTHS_TXT)) {
            lines = FileUtils.Companion.readFileByLine(getExternalRootPath(), searchPath + "/" + PATH_HVSC_DOCUMENTS_SONGLENGTHS_TXT);
        } else {
            lines = FileUtils.Companion.readFileByLine(getExternalRootPath(), searchPath + "/" + PATH_HVSC_DOCUMENTS_SONGLENGTHS_MD5);
        }

        for (String line : lines) {
            if (!line.startsWith("; /")) {
                continue;
            }

            // Matches without regard to case and also tries the query with spaces turned into
            // underscores, so "rob hubbard" finds a path containing Rob_Hubbard.
            if (line.toLowerCase().contains(query.toLowerCase())
                    || line.toLowerCase().contains(query.toLowerCase().replace(" ", "_"))) {
                searchList.add(line.replace("; /", ""));
            }
        }

        return searchList;
    }

    /**
     * Returns one duration in milliseconds for each subtune of the given file, or an empty array
     * when the document has no entry for it.
     */
    public long[] searchHvscForSongDurations(String filename) {
        String pattern = null;
        String documentPath = filename;
        // Climbs at most five parent directories, checking each for DOCUMENTS/Songlengths.txt and
        // then the .md5 file, so the document is found only when it sits within five levels above
        // the file.
        for (int i = 0; i < 5; i++) {
            if (documentPath == null) {
                break;
            }
            documentPath = FileUtils.Companion.getParentDirectoryPath(documentPath);
            if (FileUtils.Companion.fileExists(getExternalRootPath(), documentPath + PATH_HVSC_DOCUMENTS_SONGLENGTHS_TXT)) {
                documentPath += PATH_HVSC_DOCUMENTS_SONGLENGTHS_TXT;
                break;
            } else if (FileUtils.Companion.fileExists(getExternalRootPath(), documentPath + PATH_HVSC_DOCUMENTS_SONGLENGTHS_MD5)) {
                documentPath += PATH_HVSC_DOCUMENTS_SONGLENGTHS_MD5;
                break;
            }
        }

        List<String> lines = FileUtils.Companion.readFileByLine(getExternalRootPath(), documentPath);
        for (int i = 0; i < lines.size(); i++) {
            // A line starting with "; " names a file path, and it matches when the filename ends
            // with that path; the line right after a match holds the durations.
            if (!lines.get(i).startsWith("; ")) {
                continue;
            }
            if (filename.endsWith(lines.get(i).substring(2))) {
                pattern = lines.get(i + 1);
                break;
            }
        }
        if (pattern == null) {
            return new long[0];
        }

        // Takes the text after the last '=' and splits it on spaces, so "...=3:25 1:02(G)" gives
        // "3:25" and "1:02(G)".
        String[] durations = pattern.substring(pattern.lastIndexOf('=') + 1).split(" ");

        long[] durationsLong = new long[durations.length];
        String min, sec;
        for (int i = 0; i < durations.length; i++) {
            min = durations[i].split(":")[0];
            // Strips brackets and marker letters, so "02(G)" parses as 02.
            sec = durations[i].split(":")[1]
                    .replace("(", "")
                    .replace(")", "")
                    .replace("G", "")
                    .replace("B", "")
                    .replace("M", "")
                    .replace("Z", "");
            try {
                // Each part is cast to int before they are combined, so 3:25 gives (3*60+25)*1000
                // = 205000 and fractional seconds are dropped; an entry that fails to parse stays
                // 0.
                durationsLong[i] = ((int) Double.parseDouble(min) * 60 + (int) Double.parseDouble(sec)) * 1000L;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return durationsLong;
    }

}

/*
 * Handles file access under a root directory: listing, creating, reading, writing and deleting
 * files, saving an HTTP response body to disk, and extracting zip archives. Every path is built by
 * joining rootName and fileName, so fileName is either empty for the root itself or starts with
 * "/". Most methods catch their exceptions, print them, and return false, an empty result or
 * partial data. Download and unzip progress goes to an optional callback.
 */
package org.talbevan.android.sidamp.utils

import android.os.Environment
import okhttp3.ResponseBody
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.util.zip.ZipEntry
import java.util.zip.ZipException
import java.util.zip.ZipInputStream

class FileUtils {
    companion object {
        /**
         * Put first in directory listings whenever the listed directory is below the root.
         */
        const val PATH_UP = "/.."

        private const val FILE_BUFFER = 4096

        val externalStorageDirectoryPath: String get() {
            val directory = Environment.getExternalStorageDirectory()
            return directory.absolutePath
        }

        fun getParentDirectoryPath(
            fileName: String
        ): String {
            // Returns "" when the path has no parent, as with "a.txt".
            return File(fileName).parent ?: ""
        }

        fun getDirectoryList(
            rootName: String,
            fileName: String,
            extensions: Array<String>
        ): List<String> {
            val dirs: MutableList<String> = arrayListOf()
            val files: MutableList<String> = arrayListOf()
            // listFiles returns null when the path is not a directory or cannot be read, so the
            // result then holds at most PATH_UP.
            val fileList = File("${rootName}${fileName}").listFiles()
            if (fileList != null) {
                for (file in fileList) {
                    if (file.isDirectory) {
                        // The "/" prefix lets a directory entry be appended directly to fileName
                        // to go one level deeper.
                        dirs.add("/" + file.name)
                        continue
                    }
                    for (item in extensions) {
                        // Extensions are matched as case-sensitive suffixes, so ".sid" does not
                        // match "TUNE.SID".
                        if (file.name.endsWith(item)) {
                            files.add(file.name)
                        }
                    }
                }
            }
            dirs.sortWith(String.CASE_INSENSITIVE_ORDER)
            files.sortWith(String.CASE_INSENSITIVE_ORDER)
            if (fileName.isNotEmpty()) {
                dirs.add(0, PATH_UP)
            }
            // Directories come first, each group sorted case-insensitively, then the files.
            return dirs + files
        }

        fun createDirectory(
            rootName: String,
            fileName: String
        ): Boolean {
            val file = File("${rootName}${fileName}")
            // Returns false both when creation fails and when the directory already exists.
            return file.mkdirs()
        }

        fun fileIsDirectory(
            rootName: String,
            fileName: String
        ): Boolean {
            val input = File("${rootName}${fileName}")
            return input.isDirectory
        }

        fun fileExists(
            rootName: String,
            fileName: String
        ): Boolean {
            val input = File("${rootName}${fileName}")
            return input.exists()
        }

        fun deleteFile(
            rootName: String,
            fileName: String
        ): Boolean {
            val input = File("${rootName}${fileName}")
            return input.delete()
        }

        fun readFile(
            rootName: String,
            fileName: String
        ): ByteArray {
            val input = File("${rootName}${fileName}")
            try {
                // The buffer is sized from File.length. A missing file makes FileInputStream
                // throw, which is caught, so an empty result can mean a missing, unreadable or
                // empty file.
                val bytes = ByteArray(input.length().toInt())
                val fin = FileInputStream(input)
                val dis = DataInputStream(fin)
                dis.use { dis.readFully(bytes) }
                return bytes
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return byteArrayOf()
        }

        fun readFileByLine(
            rootName: String,
            fileName: String
        ): List<String> {
            val lines = arrayListOf<String>()
            val input = File("${rootName}${fileName}")
            try {
                val fin = FileInputStream(input)
                val reader = BufferedReader(InputStreamReader(fin))
                reader.use {
                    while (true) {
                        val line = reader.readLine() ?: break
                        lines.add(line)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return lines
        }

        fun writeFile(
            rootName: String,
            fileName: String,
            data: ByteArray
        ): Boolean {
            val out = File("${rootName}${fileName}")
            try {
                // Any existing file is removed first so that createNewFile can create it again. A
                // missing parent directory makes createNewFile throw, and the method returns
                // false.
                if (out.exists()) {
                    out.delete()
                }
                if (out.createNewFile()) {
                    val fos = FileOutputStream(out)
                    fos.use {
                        fos.write(data)
                        fos.flush()
                    }
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

        fun downloadFile(
            rootName: String,
            fileName: String,
            body: ResponseBody,
            callback: DownloadFileCallback?
        ): Boolean {
            val out = File("${rootName}${fileName}")
            // Returns true only after the whole body has been copied and flushed. Any exception is
            // reported through onError with the absolute path, and the method returns false.
            return try {
                val inStream = body.byteStream()
                inStream.use {
                    val outStream = FileOutputStream(out)
                    outStream.use {
                        val chunk = ByteArray(FILE_BUFFER)
                        // contentLength is -1 when the response does not state a length.
                        // onDownload runs after each read with the running total; for example, a
                        // 10000-byte body could report 4096, 8192 and then 10000, although a read
                        // may return fewer bytes.
                        val contentLength = body.contentLength()
                        var total = 0L
                        while (true) {
                            val readCount = inStream.read(chunk)
                            if (readCount == -1) {
                                break
                            }
                            outStream.write(chunk, 0, readCount)
                            total += readCount.toLong()
                            callback?.onDownload(out.absolutePath, contentLength, total)
                        }
                        outStream.flush()
                    }
                }
                true
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.onError(out.absolutePath, e)
                false
            }
        }

        fun unzipFile(
            rootName: String,
            fileName: String,
            targetName: String,
            callback: UnzipFileCallback?
        ): Boolean {
            val input = File("${rootName}${fileName}")
            val output = File("${rootName}${targetName}")
            var count: Int
            var total = 0L
            val buffer = ByteArray(FILE_BUFFER)
            var entry: ZipEntry? = null
            return try {
                // Canonical paths resolve ".." and symbolic links, so each entry's real location
                // can be compared with the target directory.
                val outputPath = output.canonicalPath
                val fis = FileInputStream(input)
                val bis = BufferedInputStream(fis)
                val zis = ZipInputStream(bis)
                zis.use {
                    while (true) {
                        entry = zis.nextEntry
                        if (entry == null) {
                            break
                        }
                        val outFile = File(output, entry.name)
                        val outFilePath = outFile.canonicalPath
                        // The separator in the prefix keeps a sibling such as "/out2" from passing
                        // for "/out". A failed check throws a ZipException, which is reported
                        // through onError and returns false.
                        if (outFilePath != outputPath &&
                            !outFilePath.startsWith(outputPath + File.separator)
                        ) {
                            throw ZipException("Entry outside target directory: ${entry.name}")
                        }
                        // A directory entry creates itself, while a file entry creates its parent
                        // directory.
                        val outDir = if (entry.isDirectory) outFile else outFile.parentFile
                        // The first report for each entry passes -1 as progress, before any data
                        // is written. entry.size is itself -1 when the archive does not record it.
                        callback?.onUnzip(outFile.name, entry.size, -1L)
                        if (!outDir.isDirectory && !outDir.mkdirs()) {
                            // This early return skips onError, and zis.use still closes the
                            // stream.
                            return false
                        }
                        if (!entry.isDirectory) {
                            val fos = FileOutputStream(outFile)
                            fos.use {
                                while (true) {
                                    count = zis.read(buffer)
                                    if (count == -1) {
                                        break
                                    }
                                    fos.write(buffer, 0, count)
                                    // total is never reset between entries, so it counts bytes
                                    // across the whole archive.
                                    total += count.toLong()
                                    callback?.onUnzip(outFile.name, entry.size, total)
                                }
                                fos.flush()
                            }
                            val time = entry.time
                            // ZipEntry.time is -1 when unspecified, so only positive timestamps
                            // are applied.
                            if (time > 0) {
                                outFile.setLastModified(time)
                            }
                        }
                    }
                }
                true
            } catch (e: Exception) {
                e.printStackTrace()
                // The reported name is that of the last entry read, or "" if the failure happened
                // before the first entry.
                callback?.onError(entry?.name ?: "", e)
                false
            }
        }
    }
}

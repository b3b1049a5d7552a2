/*
 * Receives progress and failure reports from FileUtils.downloadFile, keyed by the absolute path of
 * the written file.
 */
package org.talbevan.android.sidamp.utils

interface DownloadFileCallback {
    fun onError(fileName: String, exception: Exception)
    fun onDownload(fileName: String, contentLength: Long, bytesWritten: Long)
}

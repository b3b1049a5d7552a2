/*
 * Reports progress for each unzipped file by name, size and bytes written, or reports a failure
 * with its exception.
 */
package org.talbevan.android.sidamp.utils

interface UnzipFileCallback {
    fun onUnzip(fileName: String, fileSize: Long, bytesWritten: Long)
    fun onError(fileName: String, exception: Exception)
}

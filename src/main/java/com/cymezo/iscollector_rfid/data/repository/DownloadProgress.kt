/*
 * Reports the state of a paged download as per-page counts, a final saved total or an error
 * message.
 */
package com.cymezo.iscollector_rfid.data.repository

sealed class DownloadProgress {
    data class Page(val pageNumber: Int, val downloadedSoFar: Int, val totalExpected: Int) : DownloadProgress()
    data class Done(val totalSaved: Int) : DownloadProgress()
    data class Error(val message: String) : DownloadProgress()
}

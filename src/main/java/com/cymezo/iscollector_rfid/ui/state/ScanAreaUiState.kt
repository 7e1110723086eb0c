/*
 * Holds the immutable state of the area-scan screen: loading and download status, the item list,
 * read counters, the scanning session, send and finalize status, an error message and three
 * confirmation flags. Changes are made by copying, and discardUnexpected is computed from
 * idOptReadCode rather than stored.
 */
package com.cymezo.iscollector_rfid.ui.state

/**
 * The defaults start with items loading, only scanned items shown and read option 1, so
 * discardUnexpected stays false until idOptReadCode becomes 2.
 */
data class ScanAreaUiState(
    val idOptReadCode: Int = 1,
    val isLoadingItems: Boolean = true,
    val isDownloading: Boolean = false,
    val downloadProgress: String? = null,
    val items: List<AreaItemUiModel> = emptyList(),
    val showOnlyScanned: Boolean = true,
    val totalReads: Int = 0,
    val totalExpected: Int = 0,
    val totalFound: Int = 0,
    val totalUnexpected: Int = 0,
    val isScanning: Boolean = false,
    val currentSessionId: Long? = null,
    val isCompatibleDevice: Boolean = true,
    val isSending: Boolean = false,
    val sentToServer: Boolean = false,
    val isFinalized: Boolean = false,
    val isTransmitted: Boolean = false,
    val errorMessage: String? = null,
    val showRestartConfirm: Boolean = false,
    val showFinalizeConfirm: Boolean = false,
    val showSendConfirm: Boolean = false
) {
    // Read option code 2 means unexpected reads are discarded
    val discardUnexpected: Boolean
        get() = idOptReadCode == 2
}

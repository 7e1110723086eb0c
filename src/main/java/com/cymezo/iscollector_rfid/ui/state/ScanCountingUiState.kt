/*
 * Holds an immutable snapshot of a counting screen: loading and download progress, the item list
 * and its filter, read totals, the scanning session, errors, restart confirmation and server
 * sending status.
 */
package com.cymezo.iscollector_rfid.ui.state

data class ScanCountingUiState(
    val isLoadingItems: Boolean = true,
    val isDownloading: Boolean = false,
    val downloadProgress: String? = null,
    val checkDescription: String = "",
    val qtyItems: Int = 0,
    val idOptReadCode: Int = 1,
    val items: List<CountingItemUiModel> = emptyList(),
    val showOnlyScanned: Boolean = true,
    val totalReads: Int = 0,
    val totalExpected: Int = 0,
    val totalFound: Int = 0,
    val totalUnexpected: Int = 0,
    val isScanning: Boolean = false,
    val currentSessionId: Long? = null,
    val isCompatibleDevice: Boolean = true,
    val errorMessage: String? = null,
    val showRestartConfirm: Boolean = false,
    val isSending: Boolean = false,
    val sentToServer: Boolean = false
) {
    /**
     * Derived on each access, not stored: true only when idOptReadCode is 2, so the default of 1
     * gives false, and copy() with a new idOptReadCode updates it.
     */
    val discardUnexpected: Boolean get() = idOptReadCode == 2
}

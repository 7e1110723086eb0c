/*
 * Immutable snapshot of a UHF scan screen, covering loading and download progress, the scanned
 * item list with its read and match totals, device compatibility, sending status and a restart
 * prompt.
 */
package com.cymezo.iscollector_rfid.ui.state

data class UhfScanUiState(
    val idOptReadCode: Int = 1,
    val isLoadingItems: Boolean = true,
    val isDownloading: Boolean = false,
    val downloadProgress: String? = null,
    val qtyItems: Int = 0,
    val items: List<SingleScanItemUiModel> = emptyList(),
    val showOnlyScanned: Boolean = true,
    val totalReads: Int = 0,
    val totalExpected: Int = 0,
    val totalFound: Int = 0,
    val totalUnexpected: Int = 0,
    val isScanning: Boolean = false,
    val currentSessionId: Long? = null,
    val isCompatibleDevice: Boolean = true,
    val deviceCompatibilityMessage: String? = null,
    val isSending: Boolean = false,
    val sentToServer: Boolean = false,
    val errorMessage: String? = null,
    val showRestartConfirm: Boolean = false
) {
    /**
     * Derived on every access and not a constructor property, so equals and copy ignore it; with
     * the default idOptReadCode of 1 it is false, and it is true only for 2.
     */
    val discardUnexpected: Boolean get() = idOptReadCode == 2
}

/*
 * Turns scanning on, keeps totalReads only when resuming, clears the sent flag and publishes the
 * current uhfSessionId as currentSessionId.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

fun ScanAreaViewModel.applyScanStart(resume: Boolean) {
    _uiState.value = _uiState.value.copy(
        isScanning = true,
        totalReads = if (resume) _uiState.value.totalReads else 0,
        sentToServer = false,
        currentSessionId = uhfSessionId
    )
}

/*
 * Clears the read count, session id and all sent or finalized flags, then calls emitList.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

fun ScanAreaViewModel.resetScan() {
    _uiState.value = _uiState.value.copy(
        totalReads = 0,
        currentSessionId = null,
        sentToServer = false,
        isFinalized = false,
        isTransmitted = false
    )
    emitList()
}

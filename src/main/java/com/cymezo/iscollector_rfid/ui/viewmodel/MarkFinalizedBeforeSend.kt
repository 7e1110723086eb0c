/*
 * Sets only isFinalized to true; sentToServer and the other fields keep their values.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

fun ScanAreaViewModel.markFinalizedBeforeSend() {
    _uiState.value = _uiState.value.copy(
        isFinalized = true
    )
}

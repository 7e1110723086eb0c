/*
 * Sets isFinalized to true and leaves every other state field unchanged.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

fun ScanAreaViewModel.markFinalized() {
    _uiState.value = _uiState.value.copy(
        isFinalized = true
    )
}

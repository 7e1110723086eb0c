/*
 * Resets the read counter, session and sent flag in the UI state, then re-emits the list.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

internal fun resetCountingScan(
    model: ScanCountingViewModel
) {
    model._uiState.value = model._uiState.value.copy(
        totalReads       = 0,
        currentSessionId = null,
        sentToServer     = false
    )
    model.emitList()
}

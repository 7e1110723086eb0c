/*
 * Marks scanning as started under the given session and clears the sent flag.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

internal fun applyCountingScanStart(
    model: ScanCountingViewModel,
    resume: Boolean,
    sessId: Long
) {
    // Resuming keeps the count, so 40 stays 40; a fresh start resets it to 0.
    model._uiState.value = model._uiState.value.copy(
        isScanning       = true,
        currentSessionId = sessId,
        sentToServer     = false,
        totalReads       = if (resume) model._uiState.value.totalReads else 0,
    )
}

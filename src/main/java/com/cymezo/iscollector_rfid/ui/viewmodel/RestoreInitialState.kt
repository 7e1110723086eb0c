/*
 * Rebuilds screen state from a saved session and inventory, ends loading, restores the session id
 * and the sent and finalized flags, then calls emitList.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import com.cymezo.iscollector_rfid.data.local.db.InventoryEntity
import com.cymezo.iscollector_rfid.data.local.db.UhfSessionEntity

fun ScanAreaViewModel.restoreInitialState(
    lastSession: UhfSessionEntity?,
    inventoryEntity: InventoryEntity?,
    alreadySent: Boolean,
    isFinalized: Boolean,
    isTransmitted: Boolean
) {
    // With no inventory the label option falls back to 1, and totalReads becomes the number of
    // distinct EPCs in scannedMap.
    _uiState.value = _uiState.value.copy(
        idOptReadCode = inventoryEntity?.idOptReadCode ?: 1,
        isLoadingItems = false,
        totalReads = scannedMap.size,
        currentSessionId = lastSession?.id,
        sentToServer = alreadySent,
        isFinalized = isFinalized,
        isTransmitted = isTransmitted
    )
    emitList()
}

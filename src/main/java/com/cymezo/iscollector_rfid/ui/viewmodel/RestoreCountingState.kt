/*
 * Fills the UI state from a loaded check, its last session and the sent flag, ends loading,
 * then calls emitList.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import com.cymezo.iscollector_rfid.data.local.db.CheckEntity
import com.cymezo.iscollector_rfid.data.local.db.UhfSessionEntity

internal fun restoreCountingState(
    model: ScanCountingViewModel,
    check: CheckEntity?,
    lastSession: UhfSessionEntity?,
    alreadySent: Boolean
) {
    // A null check gives an empty description, zero items and read-code option 1; totalReads takes
    // the number of distinct EPCs already in scannedMap.
    model._uiState.value = model._uiState.value.copy(
        isLoadingItems    = false,
        checkDescription  = check?.description ?: "",
        qtyItems          = check?.qtyItems ?: 0,
        idOptReadCode     = check?.idOptReadCode ?: 1,
        currentSessionId  = lastSession?.id,
        totalReads        = model.scannedMap.size,
        sentToServer      = alreadySent
    )
    model.emitList()
    }

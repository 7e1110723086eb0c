/*
 * Replaces the stored items of the current counting with a downloaded list; deleting first makes
 * the insert a replacement rather than an addition.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import com.cymezo.iscollector_rfid.data.local.db.CheckItemEntity

internal suspend fun replaceCheckItems(
    model: ScanCountingViewModel,
    allItems: List<CheckItemEntity>
) {
    model.dao.deleteItems(model.idCheckCounting)
    model.dao.insertItems(allItems)
}

/*
 * Replaces the stored items of the current inventory with the given list, deleting before
 * inserting.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import com.cymezo.iscollector_rfid.data.local.db.InventoryItemEntity

suspend fun ScanAreaViewModel.replaceItems(allItems: List<InventoryItemEntity>) {
    itemDao.deleteItems(idInventory)
    itemDao.insertItems(allItems)
}

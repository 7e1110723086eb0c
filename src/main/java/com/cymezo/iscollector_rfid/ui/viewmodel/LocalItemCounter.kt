/*
 * Counts the locally stored items for the view model's current inventory.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

internal class LocalItemCounter(
    private val model: InventoryDetailViewModel
) {
    suspend fun countItems(): Int = model.itemDao.countItems(model.idInventory)
}

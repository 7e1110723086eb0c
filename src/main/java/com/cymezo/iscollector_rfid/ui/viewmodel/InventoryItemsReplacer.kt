/*
 * Replaces the stored items of the view model's current inventory with a supplied list through the
 * item DAO.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import com.cymezo.iscollector_rfid.data.local.db.InventoryItemEntity

internal class InventoryItemsReplacer(
    private val model: InventoryDetailViewModel,
    private val allItems: List<InventoryItemEntity>
) {
    suspend fun replaceItems() {
        // Reemplaza los items locales del inventario por los descargados
        model.itemDao.deleteItems(model.idInventory)
        // Runs after the delete, because the reverse order would remove any inserted rows that
        // carry this inventory id.
        model.itemDao.insertItems(allItems)
    }
}

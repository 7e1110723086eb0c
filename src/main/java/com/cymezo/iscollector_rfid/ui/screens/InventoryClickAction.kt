/*
 * Binds one inventory card to a click callback and passes that card's idInventory when invoked.
 */
package com.cymezo.iscollector_rfid.ui.screens

import com.cymezo.iscollector_rfid.ui.state.InventoryCardUiModel

internal class InventoryClickAction(
    private val onInventoryClick: (Int) -> Unit,
    private val inventory: InventoryCardUiModel
) : () -> Unit {
    override fun invoke() {
        onInventoryClick(inventory.idInventory)
    }
}

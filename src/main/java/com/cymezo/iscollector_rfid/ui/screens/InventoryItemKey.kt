/*
 * Turns a per-item key function into an index-based lookup over a fixed inventory list.
 */
package com.cymezo.iscollector_rfid.ui.screens

import com.cymezo.iscollector_rfid.ui.state.InventoryCardUiModel

internal class InventoryItemKey(
    private val key: (Any?) -> Any,
    private val items: List<InventoryCardUiModel>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // The index must lie within items.
        val item = items[index]
        return key(item)
    }
}

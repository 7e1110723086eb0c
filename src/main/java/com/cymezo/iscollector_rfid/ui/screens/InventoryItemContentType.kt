/*
 * Turns a per-item content-type function into an index lookup over the list captured at
 * construction; the index must lie within items.
 */
package com.cymezo.iscollector_rfid.ui.screens

import com.cymezo.iscollector_rfid.ui.state.InventoryCardUiModel

internal class InventoryItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<InventoryCardUiModel>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}

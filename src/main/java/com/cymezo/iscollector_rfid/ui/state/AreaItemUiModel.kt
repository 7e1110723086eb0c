/*
 * A scanned EPC with its status, an optional stored item row and optional RSSI text.
 */
package com.cymezo.iscollector_rfid.ui.state

import com.cymezo.iscollector_rfid.data.local.db.InventoryItemEntity

data class AreaItemUiModel(
    val entity: InventoryItemEntity?,
    val epc: String,
    val status: ItemScanStatus,
    val rssi: String? = null
)

/*
 * One scanned row pairs an EPC and scan status with an optional product entity and RSSI.
 */
package com.cymezo.iscollector_rfid.ui.state

import com.cymezo.iscollector_rfid.data.local.db.ProductDescriptionEntity

data class SingleScanItemUiModel(
    val entity: ProductDescriptionEntity?,
    val epc: String,
    val status: ItemScanStatus,
    val rssi: String? = null
)

package com.cymezo.iscollector_rfid.ui.state

import com.cymezo.iscollector_rfid.data.local.db.CheckItemEntity

/**
 * Modelo de UI para un EPC durante el conteo.
 * [entity] es nulo cuando el EPC no tiene un ítem guardado en la base de datos.
 *
 * [rssi] es la intensidad de señal más reciente, si se conoce.
 */
data class CountingItemUiModel(
    val entity: CheckItemEntity?,
    val epc: String,
    val status: ItemScanStatus,
    val rssi: String? = null
)

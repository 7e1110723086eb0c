/*
 * A plain row pairing an area id with one EPC; it maps no table.
 */
package com.cymezo.iscollector_rfid.data.local.db

data class AreaEpcRow(
    val idArea: Int,
    val epc: String
)

/*
 * Bundles the epc, strength value and validity flag of one locate reading.
 */
package com.cymezo.iscollector_rfid.data.uhf

data class UhfLocateResult(
    val epc: String,
    val strength: Int,
    val valid: Boolean
)

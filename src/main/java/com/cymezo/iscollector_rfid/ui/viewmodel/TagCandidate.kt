/*
 * Holds one tag's EPC with its RSSI as raw text and as an integer.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

data class TagCandidate(
    val epc: String,
    val rssiRaw: String?,
    val rssiInt: Int
)

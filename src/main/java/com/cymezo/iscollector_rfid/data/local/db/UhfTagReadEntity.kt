/*
 * Holds one tag read per session: EPC, optional RSSI text, first-read time.
 */
package com.cymezo.iscollector_rfid.data.local.db

data class UhfTagReadEntity(
    val sessionId: Long,
    val epc: String,
    val rssiMax: String?,
    val firstReadAt: Long,
)

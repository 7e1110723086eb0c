/*
 * Combines UhfTagReadEntity's fields with a nullable description and two nullable extra-info
 * strings.
 */
package com.cymezo.iscollector_rfid.data.local.db

data class UhfTagReadWithDescription(
    val sessionId: Long,
    val epc: String,
    val rssiMax: String?,
    val firstReadAt: Long,
    val description: String?,
    val extraInfo1: String?,
    val extraInfo2: String?
)

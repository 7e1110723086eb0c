/*
 * One tag read from the reader listener for tagFlow; count defaults to 1 and timestamp is the
 * time the read was made.
 */
package com.cymezo.iscollector_rfid.data.uhf

data class UhfTagRead(
    val epc: String,
    val count: Int = 1,
    val rssi: String? = null,
    val productDescription: String? = null,
    val extraInfo1: String? = null,
    val extraInfo2: String? = null,
    val tid: String? = null,
    val timestamp: Long = System.currentTimeMillis()
)

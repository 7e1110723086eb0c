/*
 * Pairs a numeric reader error code with its readable message.
 */
package com.cymezo.iscollector_rfid.data.uhf

data class UhfReaderError(
    val code: Int,
    val message: String
)

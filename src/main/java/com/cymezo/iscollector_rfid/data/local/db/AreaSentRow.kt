/*
 * A plain row pairing an area id with its sentToServer flag.
 */
package com.cymezo.iscollector_rfid.data.local.db

data class AreaSentRow(
    val idArea: Int,
    val sentToServer: Boolean
)

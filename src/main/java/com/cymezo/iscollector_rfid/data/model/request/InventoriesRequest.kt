/*
 * Minimal request naming device, language and version; apprfid defaults to "1".
 */
package com.cymezo.iscollector_rfid.data.model.request

data class InventoriesRequest(
    val iddevice: String,
    val language: String,
    val version: String,
    val apprfid: String = "1"
)

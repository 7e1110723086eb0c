/*
 * Carries only device id, language and version; apprfid defaults to "1".
 */
package com.cymezo.iscollector_rfid.data.model.request

data class ChecksRequest(
    val iddevice: String,
    val language: String,
    val version: String,
    val apprfid: String = "1"
)

/*
 * Has AccountRequest's fields plus nickname and attachtoken; apprfid likewise defaults to "1"
 * unless passed.
 */
package com.cymezo.iscollector_rfid.data.model.request

data class AttachDeviceRequest(
    val iddevice: String,
    val language: String,
    val version: String,
    val countrycodevalue: String,
    val osname: String,
    val nickname: String,
    val attachtoken: String,
    val apprfid: String = "1"
)

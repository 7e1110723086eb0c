/*
 * Carries device id, language, version, country code and OS name; apprfid defaults to "1".
 */
package com.cymezo.iscollector_rfid.data.model.request

data class AccountRequest(
    val iddevice: String,
    val language: String,
    val version: String,
    val countrycodevalue: String,
    val osname: String,
    val apprfid: String = "1"
)

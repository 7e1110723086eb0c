/*
 * Bundles device, language, version and new-account details into one request value; apprfid
 * defaults to "1".
 */
package com.cymezo.iscollector_rfid.data.model.request

data class CreateAccountRequest(
    val iddevice: String,
    val language: String,
    val version: String,
    val countrycodevalue: String,
    val osname: String,
    val nickname: String,
    val nameaccount: String,
    val name: String,
    val email: String,
    val password: String,
    val apprfid: String = "1"
)

/*
 * Carries the device identity fields that DeviceInfoProvider fills from system settings and the
 * locale.
 */
package com.cymezo.iscollector_rfid.data.device

data class DeviceInfo(
    val iddevice: String,
    val language: String,
    val version: String,
    val countrycodevalue: String,
    val osname: String,
    val nickname: String
)

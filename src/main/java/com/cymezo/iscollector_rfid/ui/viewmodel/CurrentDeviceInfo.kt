/*
 * Returns device info from the view model's deviceInfoProvider on every call.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import com.cymezo.iscollector_rfid.data.device.DeviceInfo

fun ScanAreaViewModel.currentDeviceInfo(): DeviceInfo = deviceInfoProvider.getDeviceInfo()

/*
 * Gets device details for the refresh flow from the view model's device info provider.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import com.cymezo.iscollector_rfid.data.device.DeviceInfo

internal class RefreshDeviceInfoLoader(
    private val model: InventoryDetailViewModel
) {
    suspend fun loadDeviceInfo(): DeviceInfo = model.deviceInfoProvider.getDeviceInfo()
}

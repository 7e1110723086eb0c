/*
 * Returns the device info from the view model's provider, unchanged.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import com.cymezo.iscollector_rfid.data.device.DeviceInfo

internal fun countingDeviceInfo(model: ScanCountingViewModel): DeviceInfo {
    return model.deviceInfoProvider.getDeviceInfo()
}

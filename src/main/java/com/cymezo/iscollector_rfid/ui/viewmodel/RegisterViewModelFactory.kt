/*
 * Lets ViewModelProvider create a RegisterViewModel, which needs the repository and the device info
 * provider passed to its constructor.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository

@Suppress("UNCHECKED_CAST")
class RegisterViewModelFactory(
    private val repository: IsCollectorRepository,
    private val deviceInfoProvider: DeviceInfoProvider
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(RegisterViewModel::class.java)) {
            return RegisterViewModel(repository, deviceInfoProvider) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}

/*
 * Builds DeviceRegisteredViewModel with the given repository for ViewModelProvider, since that
 * class needs a constructor argument; any other requested ViewModel class causes an
 * IllegalArgumentException.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository

class DeviceRegisteredViewModelFactory(
    private val repository: IsCollectorRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(DeviceRegisteredViewModel::class.java)) {
            return DeviceRegisteredViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}

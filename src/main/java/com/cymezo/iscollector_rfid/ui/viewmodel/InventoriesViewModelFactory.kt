/*
 * Supplies InventoriesViewModel with its database and device info provider, which a
 * ViewModelProvider cannot pass to a constructor by itself.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase

class InventoriesViewModelFactory(
    private val database: AppDatabase,
    private val deviceInfoProvider: DeviceInfoProvider
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype, such as ViewModel itself.
        if (modelClass.isAssignableFrom(InventoriesViewModel::class.java)) {
            return InventoriesViewModel(database, deviceInfoProvider) as T
        }
        // Any other class requested from this factory fails here instead of yielding a wrong
        // instance.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}

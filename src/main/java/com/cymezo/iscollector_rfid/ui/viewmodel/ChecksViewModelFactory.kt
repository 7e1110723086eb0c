/*
 * Lets a ViewModelProvider build ChecksViewModel with the database and device info provider it
 * takes as constructor arguments.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase

class ChecksViewModelFactory(
    private val database: AppDatabase,
    private val deviceInfoProvider: DeviceInfoProvider
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The isAssignableFrom check is what makes the unchecked cast to T hold. Named arguments
        // keep the two dependencies from being swapped.
        if (modelClass.isAssignableFrom(ChecksViewModel::class.java)) {
            return ChecksViewModel(
                database = database,
                deviceInfoProvider = deviceInfoProvider
            ) as T
        }

        // Requesting any view model class other than ChecksViewModel ends here with
        // IllegalArgumentException.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}

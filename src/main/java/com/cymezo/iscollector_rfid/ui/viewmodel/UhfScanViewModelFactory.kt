/*
 * Builds UhfScanViewModel for a ViewModelProvider, handing it the database, the device info
 * provider and the app context held by this factory. Every instance it creates shares those same
 * three objects.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase

class UhfScanViewModelFactory(
    private val database: AppDatabase,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val appContext: Context
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(UhfScanViewModel::class.java)) {
            return UhfScanViewModel(database, deviceInfoProvider, appContext) as T
        }
        // Because the check uses isAssignableFrom, a request for a supertype such as ViewModel
        // still returns a UhfScanViewModel. Any unrelated class fails here.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}

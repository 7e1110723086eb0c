/*
 * Builds ScanAreaViewModel instances for ViewModelProvider, passing the inventory id,
 * area id and name, database, device info provider and application context captured when the
 * factory is built.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase

class ScanAreaViewModelFactory(
    private val idInventory: Int,
    private val idArea: Int,
    private val areaName: String,
    private val database: AppDatabase,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val appContext: Context
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ScanAreaViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ScanAreaViewModel(
                idInventory = idInventory,
                idArea = idArea,
                areaName = areaName,
                database = database,
                deviceInfoProvider = deviceInfoProvider,
                appContext = appContext
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}

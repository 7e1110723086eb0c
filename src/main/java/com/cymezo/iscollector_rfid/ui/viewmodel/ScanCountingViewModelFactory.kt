/*
 * Builds ScanCountingViewModel instances for ViewModelProvider, passing the counting id, database,
 * device info provider and context captured when the factory is built. The provider calls create
 * with the requested class. Only a matching class gets an instance, and each call builds a new one
 * from the same four values.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase

/**
 * Factory para ScanCountingViewModel.
 *
 * Inyecta:
 *  - idCheckCounting: ID del conteo a operar
 *  - database: AppDatabase para acceso a Room
 *  - deviceInfoProvider: Proveedor de info del dispositivo
 *  - context: Contexto
 */
class ScanCountingViewModelFactory(
    private val idCheckCounting: Int,
    private val database: AppDatabase,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val context: Context
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // True when modelClass is ScanCountingViewModel or one of its supertypes, so the built
        // instance is always a T.
        if (modelClass.isAssignableFrom(ScanCountingViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ScanCountingViewModel(
                idCheckCounting = idCheckCounting,
                database = database,
                deviceInfoProvider = deviceInfoProvider,
                context = context
            ) as T
        }
        // Any other requested class is rejected.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}

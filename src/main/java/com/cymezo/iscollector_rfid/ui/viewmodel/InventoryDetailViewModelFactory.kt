/*
 * Creates InventoryDetailViewModel for ViewModelProvider, passing in the inventory id, database
 * and device info provider held by the factory.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase

/**
 * Factory responsável por injeção manual de dependências no ViewModel.
 */
class InventoryDetailViewModelFactory(
    private val idInventory: Int,
    private val database: AppDatabase,
    private val deviceInfoProvider: DeviceInfoProvider
) : ViewModelProvider.Factory {

    /**
     * The cast is sound because the isAssignableFrom check ensures that T is
     * InventoryDetailViewModel or a supertype of it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(InventoryDetailViewModel::class.java)) {
            return InventoryDetailViewModel(
                idInventory,
                database,
                deviceInfoProvider
            ) as T
        }
        // Requesting any other ViewModel class fails immediately.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}

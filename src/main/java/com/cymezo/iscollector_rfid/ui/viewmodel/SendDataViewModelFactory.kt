/*
 * Builds SendDataViewModel instances for ViewModelProvider from a database and repository held by
 * the factory. Each create call for a matching class returns a new view model sharing those two
 * objects.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository

/**
 * Factory para SendDataViewModel.
 *
 * Inyecta:
 *  - database: AppDatabase para acceso a Room
 *  - repository: IsCollectorRepository para envío de datos
 */
class SendDataViewModelFactory(
    private val database: AppDatabase,
    private val repository: IsCollectorRepository
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes for SendDataViewModel or any of its supertypes, which makes the unchecked cast
        // below hold.
        if (modelClass.isAssignableFrom(SendDataViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return SendDataViewModel(database, repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}

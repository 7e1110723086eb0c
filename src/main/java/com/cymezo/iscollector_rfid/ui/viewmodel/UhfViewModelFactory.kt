/*
 * Creates UhfViewModel with the held database whenever the requested class accepts that type. Any
 * other request throws IllegalArgumentException.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.cymezo.iscollector_rfid.data.local.db.AppDatabase

class UhfViewModelFactory(
    private val database: AppDatabase
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(UhfViewModel::class.java)) {
            return UhfViewModel(database) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}

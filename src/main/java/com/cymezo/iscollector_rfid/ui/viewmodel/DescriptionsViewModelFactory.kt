/*
 * Builds DescriptionsViewModel with the given repository for ViewModelProvider, since that class
 * takes a constructor argument; asking for any other ViewModel class throws
 * IllegalArgumentException.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository

class DescriptionsViewModelFactory(
    private val repository: IsCollectorRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(DescriptionsViewModel::class.java)) {
            return DescriptionsViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}

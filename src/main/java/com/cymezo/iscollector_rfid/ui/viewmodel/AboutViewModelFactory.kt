/*
 * Lets a ViewModelProvider build AboutViewModel with the repository passed in as its constructor
 * argument.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository

class AboutViewModelFactory(
    private val repository: IsCollectorRepository
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The unchecked cast to T holds only because this branch requires T to be assignable from
        // AboutViewModel. Any other class throws.
        if (modelClass.isAssignableFrom(AboutViewModel::class.java)) {
            return AboutViewModel(repository) as T
        }

        throw IllegalArgumentException("Unknown ViewModel class")
    }
}

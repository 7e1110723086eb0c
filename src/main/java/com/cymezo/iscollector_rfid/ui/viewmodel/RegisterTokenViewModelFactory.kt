/*
 * Lets ViewModelProvider create a RegisterTokenViewModel, which needs the repository passed to its
 * constructor.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository

@Suppress("UNCHECKED_CAST")
class RegisterTokenViewModelFactory(
    private val repository: IsCollectorRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Matches that class or any supertype such as ViewModel; the cast is unchecked, and any
        // other class throws.
        if (modelClass.isAssignableFrom(RegisterTokenViewModel::class.java)) {
            return RegisterTokenViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}

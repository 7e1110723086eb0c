/*
 * Lets ViewModelProvider create a RegisterAccountViewModel, which needs the repository passed to
 * its constructor.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository

@Suppress("UNCHECKED_CAST")
class RegisterAccountViewModelFactory(
    private val repository: IsCollectorRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts that class or any supertype, such as ViewModel itself; any other request throws.
        if (modelClass.isAssignableFrom(RegisterAccountViewModel::class.java)) {
            return RegisterAccountViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}

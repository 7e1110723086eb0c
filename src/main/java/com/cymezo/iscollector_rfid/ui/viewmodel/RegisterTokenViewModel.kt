/*
 * Drives the token-registration screen. attachDevice launches a coroutine, marks the state as
 * loading and sends the token to the repository. It then replaces the whole state with a success
 * snapshot or an error snapshot built from the outcome. uiState is the read-only view the screen
 * observes, and clearMessages removes shown messages while keeping the result and the account
 * fields.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository
import com.cymezo.iscollector_rfid.ui.state.RegisterTokenUiState

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RegisterTokenViewModel(
    private val repository: IsCollectorRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(RegisterTokenUiState())
    val uiState: StateFlow<RegisterTokenUiState> = _uiState.asStateFlow()

    fun clearMessages() {
        _uiState.value = _uiState.value.copy(
            errorMessage = null,
            successMessage = null
        )
    }

    fun attachDevice(token: String, deviceId: String) {
        // Runs in viewModelScope, so the request is cancelled with the ViewModel. Overlapping
        // calls each write the state, and the last one to finish wins.
        viewModelScope.launch {
            // The copy keeps account fields from an earlier success while loading.
            _uiState.value = _uiState.value.copy(isLoading = true, isSuccess = false, errorMessage = null, successMessage = null)
            // Only the token goes to the repository; deviceId is just echoed into the success
            // state.
            val result = repository.attachDevice(token)
            // onSuccess covers any answer from the server, including a refusal flagged by
            // isSuccess being false. onFailure covers a thrown error and uses the fixed text when
            // the throwable has no message.
            result
                .onSuccess { response ->
                    if (response.isSuccess) {
                        _uiState.value = RegisterTokenUiState(
                            isLoading = false,
                            isSuccess = true,
                            errorMessage = null,
                            successMessage = response.message,
                            accountId = response.idaccount,
                            accountName = response.accountname,
                            branchName = response.branchname,
                            deviceId = deviceId
                        )
                    } else {
                        // Refusal: the first error message is shown, and all account fields are
                        // reset to null.
                        _uiState.value = RegisterTokenUiState(
                            isLoading = false,
                            isSuccess = false,
                            errorMessage = response.firstErrorMessage,
                            successMessage = null,
                            accountId = null,
                            accountName = null,
                            branchName = null,
                            deviceId = null
                        )
                    }
                }
                .onFailure { throwable ->
                    _uiState.value = RegisterTokenUiState(
                        isLoading = false,
                        isSuccess = false,
                        errorMessage = throwable.message ?: "Unable to register token.",
                        successMessage = null,
                        accountId = null,
                        accountName = null,
                        branchName = null,
                        deviceId = null
                    )
                }
        }
    }
}

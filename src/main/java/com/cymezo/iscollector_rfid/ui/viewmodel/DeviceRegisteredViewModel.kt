/*
 * Holds the account shown on the device-registered screen as a StateFlow of
 * DeviceRegisteredUiState. loadAccount can write it up to three times in one coroutine: first from
 * values the caller passes, then from a saved session if the repository has one, then from the
 * repository's account call. Each later write overrides the earlier one. On failure the last shown
 * values stay, and only the loading flag and error message change. clearErrorMessage lets the
 * screen drop the message after showing it.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository
import com.cymezo.iscollector_rfid.ui.state.DeviceRegisteredUiState

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DeviceRegisteredViewModel(
    private val repository: IsCollectorRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(DeviceRegisteredUiState())
    val uiState: StateFlow<DeviceRegisteredUiState> = _uiState.asStateFlow()

    /**
     * Loads account data on screen entry.
     * Emits ui state with initial values immediately, then overwrites with a saved
     * session and finally with fresh server data.
     */
    fun loadAccount(
        initialAccountId: Int?,
        initialAccountName: String?,
        initialBranchName: String?,
        deviceId: String
    ) {
        // Each call launches a new coroutine, and the steps inside it run in order, so within one
        // call the server result is written last.
        viewModelScope.launch {
            _uiState.value = DeviceRegisteredUiState(
                isLoading      = true,
                accountId      = initialAccountId,
                accountName    = initialAccountName,
                branchName     = initialBranchName,
                deviceId       = deviceId,
                errorMessage   = null
            )

            // Replace the initial values with the saved session, if there is one
            repository.getSavedSession()?.let { s ->
                _uiState.value = DeviceRegisteredUiState(
                    isLoading    = true,
                    accountId    = s.idaccount,
                    accountName  = s.accountname,
                    branchName   = s.branchname,
                    deviceId     = deviceId,
                    errorMessage = null
                )
            }

            // Result.fold runs exactly one branch. Success replaces every field with the server
            // data. Failure copies the current state, so the session or initial values stay
            // visible, and a null or blank exception message falls back to a fixed no-connection
            // text.
            repository.getAccount().fold(
                onSuccess = { resp ->
                    _uiState.value = DeviceRegisteredUiState(
                        isLoading    = false,
                        accountId    = resp.idaccount,
                        accountName  = resp.accountname,
                        branchName   = resp.branchname,
                        deviceId     = deviceId,
                        errorMessage = null
                    )
                },
                onFailure = { e ->
                    _uiState.value = _uiState.value.copy(
                        isLoading    = false,
                        errorMessage = e.message?.takeIf { it.isNotBlank() } ?: "Sem conexão com a internet"
                    )
                }
            )
        }
    }

    fun clearErrorMessage() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }
}

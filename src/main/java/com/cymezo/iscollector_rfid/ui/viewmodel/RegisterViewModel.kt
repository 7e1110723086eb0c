/*
 * Fetches the account from the repository for the register screen. loadAccount launches a
 * coroutine, marks the state as loading and asks the repository for the account. On a successful
 * answer it adds the device id read from deviceInfoProvider before publishing the result. Every
 * finished outcome replaces the whole RegisterUiState, so stale account fields never survive a
 * refusal or an error.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository
import com.cymezo.iscollector_rfid.ui.state.RegisterUiState

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RegisterViewModel(
    private val repository: IsCollectorRepository,
    private val deviceInfoProvider: DeviceInfoProvider
) : ViewModel() {
    private val _uiState = MutableStateFlow(RegisterUiState())
    val uiState: StateFlow<RegisterUiState> = _uiState.asStateFlow()

    fun loadAccount() {
        viewModelScope.launch {
            // Only isLoading and errorMessage change here, so a reload keeps the earlier isRegistered
            // and account fields until the result arrives.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            val result = repository.getAccount()
            // onFailure passes throwable.message through with no fallback text, so errorMessage is
            // null when the throwable carries no message.
            result
                .onSuccess { response ->
                    if (response.isSuccess) {
                        // The device id is read only after a successful answer, so it stays null
                        // in the refused and failed states.
                        val deviceId = deviceInfoProvider.getDeviceInfo().iddevice
                        _uiState.value = RegisterUiState(
                            isLoading = false,
                            isRegistered = true,
                            errorMessage = null,
                            accountId = response.idaccount,
                            accountName = response.accountname,
                            branchName = response.branchname,
                            deviceId = deviceId
                        )
                    } else {
                        // The server refused: its first error message is kept, and every account
                        // field is reset to null.
                        _uiState.value = RegisterUiState(
                            isLoading = false,
                            isRegistered = false,
                            errorMessage = response.firstErrorMessage,
                            accountId = null,
                            accountName = null,
                            branchName = null,
                            deviceId = null
                        )
                    }
                }
                .onFailure { throwable ->
                    _uiState.value = RegisterUiState(
                        isLoading = false,
                        isRegistered = false,
                        errorMessage = throwable.message,
                        accountId = null,
                        accountName = null,
                        branchName = null,
                        deviceId = null
                    )
                }
        }
    }
}

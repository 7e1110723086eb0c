/*
 * Holds the About screen state: device details plus the account, account id and branch of the
 * current session, all in one MutableStateFlow exposed read-only. loadAccount shows the locally
 * saved session first, then replaces it with the account fetched from the repository. On failure
 * it either keeps the saved values with an error or marks an offline session. clearSession wipes
 * the stored session and account fields; clearErrorMessage resets only the error.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cymezo.iscollector_rfid.data.device.DeviceCompatibility
import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository
import com.cymezo.iscollector_rfid.ui.state.AboutUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AboutViewModel(
    private val repository: IsCollectorRepository
) : ViewModel() {

    /**
     * Device fields are filled at construction, so the screen shows them before loadAccount runs.
     */
    private val _uiState = MutableStateFlow(
        AboutUiState().copy(
            manufacturer = DeviceCompatibility.getInfo().manufacturer,
            brand = DeviceCompatibility.getInfo().brand,
            model = DeviceCompatibility.getInfo().model,
            device = DeviceCompatibility.getInfo().device,
            product = DeviceCompatibility.getInfo().product,
            isEmulator = DeviceCompatibility.getInfo().isEmulator,
            isCompatibleDevice = DeviceCompatibility.getInfo().isRfidSupported
        )
    )
    val uiState: StateFlow<AboutUiState> = _uiState.asStateFlow()

    fun loadAccount() {
        viewModelScope.launch {
            // Resets error and the offline flag and rereads device info, so a retry starts from a
            // clean loading state. Account fields from an earlier load stay until they are
            // replaced.
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                errorMessage = null,
                showInlineError = false,

                manufacturer = DeviceCompatibility.getInfo().manufacturer,
                brand = DeviceCompatibility.getInfo().brand,
                model = DeviceCompatibility.getInfo().model,
                device = DeviceCompatibility.getInfo().device,
                product = DeviceCompatibility.getInfo().product,
                isEmulator = DeviceCompatibility.getInfo().isEmulator,
                isCompatibleDevice = DeviceCompatibility.getInfo().isRfidSupported
            )

            // The saved session is read before the network call, so cached account data can appear
            // while getAccount is still pending.
            val savedSession = repository.getSavedSession()

            // isLoading stays true because the account fetch below has not finished yet.
            if (savedSession != null) {
                _uiState.value = _uiState.value.copy(
                    isLoading = true,
                    accountName = savedSession.accountname,
                    accountId = savedSession.idaccount,
                    branchName = savedSession.branchname,
                    errorMessage = null,
                    showInlineError = false
                )
            }

            // A null or blank failure message is replaced by a fixed no-connection text before
            // either failure branch uses it.
            repository.getAccount()
                .onSuccess { account ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        accountName = account.accountname,
                        accountId = account.idaccount,
                        branchName = account.branchname,
                        errorMessage = null,
                        showInlineError = false
                    )
                }
                .onFailure { throwable ->
                    val message = throwable.message
                        ?.takeIf { it.isNotBlank() }
                        ?: "Sem conexão com a internet"

                    // With a saved session, the cached account, id and branch remain on screen and
                    // only the error is added; showInlineError stays false.
                    if (savedSession != null) {
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            errorMessage = message,
                            showInlineError = false
                        )
                    } else {
                        // With no saved session there is nothing to show, so the account fields
                        // are cleared and showInlineError is set to true.
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            accountName = null,
                            accountId = null,
                            branchName = null,
                            errorMessage = message,
                            showInlineError = true
                        )
                    }
                }
        }
    }

    fun clearSession() {
        viewModelScope.launch {
            repository.clearSession()

            // Runs only after repository.clearSession returns, so the account fields empty only
            // once the stored session is gone.
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                accountName = null,
                accountId = null,
                branchName = null,
                errorMessage = null,
                showInlineError = false
            )
        }
    }

    /**
     * Runs synchronously, unlike the other methods, and leaves the account and device fields
     * intact.
     */
    fun clearErrorMessage() {
        _uiState.value = _uiState.value.copy(
            errorMessage = null
        )
    }
}

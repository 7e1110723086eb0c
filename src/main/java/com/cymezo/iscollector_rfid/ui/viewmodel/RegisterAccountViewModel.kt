/*
 * Drives the account-creation screen. createAccount launches a coroutine on viewModelScope, marks
 * the state as loading and asks the repository to create the account. It then replaces the whole
 * state with either a success snapshot or an error snapshot. The screen observes uiState, and
 * clearMessages lets it drop a shown message without changing the outcome. All writes go through
 * the single private _uiState flow, so observers only ever see whole RegisterAccountUiState
 * values.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository
import com.cymezo.iscollector_rfid.ui.state.RegisterAccountUiState

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RegisterAccountViewModel(
    private val repository: IsCollectorRepository
) : ViewModel() {
    /**
     * Only this class writes the flow; uiState exposes the same value read-only.
     */
    private val _uiState = MutableStateFlow(RegisterAccountUiState())
    val uiState: StateFlow<RegisterAccountUiState> = _uiState.asStateFlow()

    /**
     * Clears only the two message fields, so isSuccess and the account fields stay and a dismissed
     * message does not undo a finished registration.
     */
    fun clearMessages() {
        _uiState.value = _uiState.value.copy(
            errorMessage = null,
            successMessage = null
        )
    }

    fun createAccount(
        accountName: String,
        fullName: String,
        email: String,
        password: String,
        nickname: String,
        deviceId: String
    ) {
        // The request runs in viewModelScope, so it is cancelled with the ViewModel. Two quick
        // calls start two requests, and whichever finishes last sets the final state.
        viewModelScope.launch {
            // The loading state is a copy, so account fields from an earlier success stay visible
            // until the result replaces the whole state.
            _uiState.value = _uiState.value.copy(isLoading = true, isSuccess = false, errorMessage = null, successMessage = null)
            // deviceId is not sent to the repository; it is only written into the state when the
            // call succeeds.
            val result = repository.createAccount(
                accountName,
                fullName,
                email,
                password,
                nickname
            )
            result
                .onSuccess { response ->
                    if (response.isSuccess) {
                        // Builds a full new state rather than a copy, so every field comes from
                        // this response and the caller's deviceId.
                        _uiState.value = RegisterAccountUiState(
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
                        // The server answered but refused: only its first error message is kept,
                        // and every account field is reset to null.
                        _uiState.value = RegisterAccountUiState(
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
                    _uiState.value = RegisterAccountUiState(
                        isLoading = false,
                        isSuccess = false,
                        errorMessage = throwable.message ?: "Unable to create account.",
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

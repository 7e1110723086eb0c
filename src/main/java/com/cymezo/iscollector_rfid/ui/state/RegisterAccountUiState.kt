/*
 * Immutable UI state holding loading and success flags, optional messages, and the account, branch
 * and device details.
 */
package com.cymezo.iscollector_rfid.ui.state

/**
 * Every field defaults to an idle state: not loading, not successful, and all details null.
 */
data class RegisterAccountUiState(
    val isLoading: Boolean = false,
    val isSuccess: Boolean = false,
    val errorMessage: String? = null,
    val successMessage: String? = null,
    val accountId: Int? = null,
    val accountName: String? = null,
    val branchName: String? = null,
    val deviceId: String? = null
)

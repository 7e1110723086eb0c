/*
 * Immutable UI state with loading and success flags, optional error and success messages, and
 * nullable account, branch and device details.
 */
package com.cymezo.iscollector_rfid.ui.state

/**
 * A default instance is idle, and copy() produces each updated state.
 */
data class RegisterTokenUiState(
    val isLoading: Boolean = false,
    val isSuccess: Boolean = false,
    val errorMessage: String? = null,
    val successMessage: String? = null,
    val accountId: Int? = null,
    val accountName: String? = null,
    val branchName: String? = null,
    val deviceId: String? = null
)

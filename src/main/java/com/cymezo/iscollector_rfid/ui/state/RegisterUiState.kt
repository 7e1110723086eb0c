/*
 * Immutable UI state tracking whether registration exists, with an optional error message and
 * account, branch and device details.
 */
package com.cymezo.iscollector_rfid.ui.state

/**
 * isLoading defaults to true, so a new default instance reads as still loading.
 */
data class RegisterUiState(
    val isLoading: Boolean = true,
    val isRegistered: Boolean = false,
    val errorMessage: String? = null,
    val accountId: Int? = null,
    val accountName: String? = null,
    val branchName: String? = null,
    val deviceId: String? = null
)

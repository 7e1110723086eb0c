/*
 * Immutable screen state: a loading flag, nullable account and branch details, an error message
 * with an inline-display flag, and device strings with emulator and compatibility flags.
 */
package com.cymezo.iscollector_rfid.ui.state

data class AboutUiState(
    val isLoading: Boolean = false,
    val accountName: String? = null,
    val accountId: Int? = null,
    val branchName: String? = null,
    val errorMessage: String? = null,
    val showInlineError: Boolean = false,
    val manufacturer: String = "",
    val brand: String = "",
    val model: String = "",
    val device: String = "",
    val product: String = "",
    val isEmulator: Boolean = false,
    val isCompatibleDevice: Boolean = false
)

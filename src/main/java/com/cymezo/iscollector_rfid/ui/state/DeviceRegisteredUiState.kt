package com.cymezo.iscollector_rfid.ui.state

/**
 * Estado de UI de la pantalla "Dispositivo Registrado".
 */
data class DeviceRegisteredUiState(
    val isLoading: Boolean = false,
    val accountId: Int? = null,
    val accountName: String? = null,
    val branchName: String? = null,
    val deviceId: String = "",
    val errorMessage: String? = null
)

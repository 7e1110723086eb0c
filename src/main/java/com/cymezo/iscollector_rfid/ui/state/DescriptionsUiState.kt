package com.cymezo.iscollector_rfid.ui.state

/**
 * Estado de UI del proceso de descarga de descripciones por página.
 */
data class DescriptionsUiState(
    val isLoading: Boolean = false,
    val isSuccess: Boolean = false,
    val errorMessage: String? = null,
    val successMessage: String? = null,
    val totalExpected: Int = 0,
    val downloadedCount: Int = 0,
    val currentPage: Int = 0,
    val storedCount: Int = 0
)

package com.cymezo.iscollector_rfid.ui.state

import com.cymezo.iscollector_rfid.data.local.db.CheckCountingStats
import com.cymezo.iscollector_rfid.data.local.db.CheckEntity

/**
 * Estado de UI de la lista de conteos por código.
 */
data class ChecksUiState(
    val isLoadingLocal: Boolean = true,
    val isRefreshing: Boolean = false,
    val checks: List<CheckEntity> = emptyList(),
    val errorMessage: String? = null,
    val lastUpdated: String? = null,
    val statsMap: Map<Int, CheckCountingStats> = emptyMap(),
    val sentMap: Map<Int, Boolean> = emptyMap()
)

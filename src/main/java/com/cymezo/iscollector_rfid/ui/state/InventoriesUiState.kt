/*
 * Holds the inventory list screen state: local loading and refresh flags, the cards, an optional
 * error and last-update text.
 */
package com.cymezo.iscollector_rfid.ui.state

data class InventoriesUiState(
    val isLoadingLocal: Boolean = true,
    val isRefreshing:   Boolean = false,
    val inventories:    List<InventoryCardUiModel> = emptyList(),
    val errorMessage:   String? = null,
    val lastUpdated:    String? = null
)

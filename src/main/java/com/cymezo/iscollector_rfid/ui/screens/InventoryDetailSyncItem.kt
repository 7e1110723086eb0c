/*
 * Shows the list-sync banner as a lazy-list item. It feeds the banner the sync status, the server
 * and local item counts and the download progress from the shared UI state, and wires its download
 * action to the view model's downloadList.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.cymezo.iscollector_rfid.ui.state.InventoryDetailUiState
import com.cymezo.iscollector_rfid.ui.viewmodel.InventoryDetailViewModel

/**
 * Item de sincronizacao da lista.
 */
@Composable
internal fun LazyItemScope.InventoryDetailSyncItem(
    viewModel: InventoryDetailViewModel,
    uiState: State<InventoryDetailUiState>
) {
    // Remembered per view model, so the banner gets a stable onDownload callback across
    // recompositions.
    val onDownload = remember(viewModel) { { viewModel.downloadList() } }
    ListSyncBanner(
        status = uiState.value.listSyncStatus,
        serverTotal = uiState.value.qtyItemsServer,
        localTotal = uiState.value.qtyItemsLocal,
        downloadProgress = uiState.value.downloadProgress,
        onDownload = onDownload
    )
}

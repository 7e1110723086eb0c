/*
 * Renders the inventories screen as a single lazy list. A header always comes first, followed by a
 * loading row, an empty-state row, or a count plus one card per inventory. Reading uiState.value
 * drives recomposition, and a card click reports that inventory's id to the caller.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cymezo.iscollector_rfid.ui.state.InventoriesUiState
import com.cymezo.iscollector_rfid.ui.state.InventoryCardUiModel
import com.cymezo.iscollector_rfid.ui.viewmodel.InventoriesViewModel

@Composable
internal fun InventoriesContent(
    uiState: State<InventoriesUiState>,
    viewModel: InventoriesViewModel,
    onInventoryClick: (Int) -> Unit
) {
    // The header, status rows and cards share one scrolling list, and the bottom padding keeps the
    // last card off the edge.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 16.dp)
    ) {
        item(key = "header") {
            with(InventoriesHeaderItem(
                viewModel = viewModel,
                uiState = uiState
            )) { Content() }
        }

        // Loading takes priority over emptiness, so the empty row never shows while a load is in
        // progress.
        if (uiState.value.isLoadingLocal) {
            item(key = "loading") { LoadingRow() }
        } else if (uiState.value.inventories.isEmpty()) {
            item(key = "empty") { EmptyInventoriesRow() }
        } else {
            item(key = "count") {
                with(InventoriesCountItem(uiState = uiState)) { Content() }
            }

            // The list is captured once so keys and rows come from the same snapshot
            val inventories = uiState.value.inventories
            items(
                count = inventories.size,
                key = InventoryItemKey({ (it as InventoryCardUiModel).idInventory }, inventories),
                contentType = InventoryItemContentType(noContentType, inventories)
            ) { index ->
                val item = inventories[index]
                InventoryCard(
                    item = item,
                    modifier = Modifier
                        .padding(horizontal = 12.dp, vertical = 5.dp),
                    onClick = InventoryClickAction(onInventoryClick, item)
                )
            }
        }
    }
}

/*
 * Renders the UHF scan screen as one lazy list built from the current UhfScanUiState. Header
 * sections appear by condition: controls always, a device warning, total reads, counters and a
 * filter toggle. Below them exactly one body block is chosen by precedence. The view model is
 * passed only to the controls and the filter toggle, and a spacer always closes the list.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cymezo.iscollector_rfid.ui.components.AppSurfaceCard
import com.cymezo.iscollector_rfid.ui.state.ItemScanStatus
import com.cymezo.iscollector_rfid.ui.state.UhfScanUiState
import com.cymezo.iscollector_rfid.ui.viewmodel.UhfScanViewModel

@Composable
internal fun UhfScanScreenContent(
    uiState: State<UhfScanUiState>,
    viewModel: UhfScanViewModel,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item(key = "controls") {
            ControlsSection(viewModel, uiState)
        }

        if (!uiState.value.isCompatibleDevice) {
            item(key = "device_warning") {
                DeviceWarning(uiState)
            }
        }

        // Shown during a scan even at zero reads, and kept after scanning stops once any read was
        // counted.
        if (uiState.value.isScanning || uiState.value.totalReads > 0) {
            item(key = "total_reads") {
                TotalReads(uiState)
            }
        }

        if (uiState.value.items.isNotEmpty()) {
            item(key = "counters") {
                CountersRow(uiState)
            }

            // Nested, so the toggle needs both a non-empty item list and qtyItems above zero.
            if (uiState.value.qtyItems > 0) {
                item(key = "filter_toggle") {
                    FilterToggle(viewModel, uiState)
                }
            }
        }

        // Drops only PENDING items, e.g. 5 items with 2 pending gives 3 displayed.
        val displayedItems =
            if (uiState.value.showOnlyScanned) {
                uiState.value.items.filter { it.status != ItemScanStatus.PENDING }
            } else {
                uiState.value.items
            }

        when {
            // The first true branch wins, so loading hides a download in progress, and both hide
            // the empty-list states.
            uiState.value.isLoadingItems -> {
                item(key = "loading") { LoadingItem() }
            }

            uiState.value.isDownloading -> {
                item(key = "downloading") {
                    AppSurfaceCard(
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        DownloadingCard(uiState)
                    }
                }
            }

            uiState.value.items.isEmpty() -> {
                item(key = "empty") { EmptyItem() }
            }

            // Reached only when items exist but the scanned-only filter removed all of them.
            displayedItems.isEmpty() -> {
                item(key = "empty_filtered") { EmptyFilteredItem() }
            }

            else -> {
                // Keying by epc keeps each card tied to its item when the filter adds or removes
                // rows.
                items(
                    displayedItems.size,
                    key = { displayedItems[it].epc },
                ) { index ->
                    SingleScanItemCard(displayedItems[index])
                }
            }
        }

        item(key = "spacer") { SpacerItem() }
    }
}

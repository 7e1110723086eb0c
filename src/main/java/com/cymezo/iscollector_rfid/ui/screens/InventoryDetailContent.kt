/*
 * Renders an inventory's detail as one lazy scrolling list, built from the current value of
 * uiState. A header always comes first and bottom space always last. Between them goes a loading
 * row, an empty row, or the banners followed by each sector's sticky header, area cards and
 * spacer. Area taps leave through onAreaClick, and viewModel is passed only to the header and list
 * banner.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.cymezo.iscollector_rfid.ui.state.InventoryDetailUiState
import com.cymezo.iscollector_rfid.ui.viewmodel.InventoryDetailViewModel

class InventoryDetailContent(
    private val uiState: State<InventoryDetailUiState>,
    private val viewModel: InventoryDetailViewModel,
    private val onAreaClick: (idArea: Int, areaName: String) -> Unit
) {

    /**
     * The opt-in is needed for the stickyHeader call used for sector headers.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke() {
        // With spacedBy(0.dp) the rows sit with no gap, so spacing comes from each card's padding
        // and the sector spacers.
        LazyColumn(
            modifier            = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(0.dp)
        ) {
            item(key = "header") {
                InventoryDetailHeaderItem(viewModel = viewModel, uiState = uiState)
            }

            // Loading is checked before emptiness, so while loading only the loading row shows,
            // even when sectors is empty.
            if (uiState.value.isLoadingLocal) {
                item(key = "loading") { LoadingItem() }

            } else if (uiState.value.sectors.isEmpty()) {
                item(key = "empty") { EmptyItem() }

            } else {
                item(key = "list_banner") { InventoryDetailSyncItem(viewModel = viewModel, uiState = uiState) }

                // hasLocalItems is true only when qtyItemsLocal is above zero.
                item(key = "summary") {
                    SummaryBanner(
                        totalAreas = uiState.value.totalAreas,
                        totalCompleted = uiState.value.totalCompleted,
                        totalPending = uiState.value.totalPending,
                        totalFound = uiState.value.totalFound,
                        totalItemsPending = uiState.value.totalItemsPending,
                        hasLocalItems = uiState.value.qtyItemsLocal > 0,
                        totalUnexpected = uiState.value.totalUnexpected,
                        hideUnexpected = uiState.value.hideUnexpected
                    )
                }

                // All sectors share one key space, so header and spacer keys embed idSector to
                // stay distinct.
                uiState.value.sectors.forEach { sector ->
                    stickyHeader(key = "header_${sector.idSector}") {
                        SectorHeader(sector = sector)
                    }

                    // Area keys must be unique across every sector. A null areaName falls back to
                    // a built label, e.g. rangeArea 3 in sector "A" gives "#3 - A".
                    items(
                        items = sector.areas,
                        key = { it.idArea }
                    ) { area ->
                        AreaCard(
                            area = area,
                            hideUnexpected = uiState.value.hideUnexpected,
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                            onClick = { onAreaClick(area.idArea, area.areaName ?: "#${area.rangeArea} - ${sector.sectorName}") }
                        )
                    }

                    item(key = "spacer_${sector.idSector}") {
                        SectorSpacer()
                    }
                }
            }

            // Added in every branch, so the list always ends with trailing room.
            item(key = "bottom_space") { BottomSpace() }
        }
    }
}

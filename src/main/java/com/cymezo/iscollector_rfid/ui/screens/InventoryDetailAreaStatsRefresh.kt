/*
 * Delegates to the view model's refreshAreaStats, suspending the caller until that call returns.
 */
package com.cymezo.iscollector_rfid.ui.screens

import com.cymezo.iscollector_rfid.ui.viewmodel.InventoryDetailViewModel

/**
 * Recalcula as estatisticas das areas.
 */
internal suspend fun refreshAreaStatsOnce(viewModel: InventoryDetailViewModel) {
    viewModel.refreshAreaStats()
}

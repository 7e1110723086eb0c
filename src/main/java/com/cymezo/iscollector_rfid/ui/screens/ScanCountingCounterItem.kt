/*
 * Feeds CounterRow from ScanCountingUiState and derives remaining as totalExpected minus
 * totalFound. For example, 50 expected and 38 found shows 12 remaining.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.cymezo.iscollector_rfid.ui.state.ScanCountingUiState

internal class ScanCountingCounterItem(
    private val uiState: State<ScanCountingUiState>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Every value is read through uiState.value, so a new state object recomposes this row.
        CounterRow(
            scanned = uiState.value.totalFound,
            remaining = uiState.value.totalExpected - uiState.value.totalFound,
            outOfOrder = uiState.value.totalUnexpected,
            discardOutOfOrder = uiState.value.discardUnexpected,
        )
    }
}

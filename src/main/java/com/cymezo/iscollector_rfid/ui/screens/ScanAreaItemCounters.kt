/*
 * Renders the found and unexpected counters side by side in one row, reading totalFound,
 * totalUnexpected and discardUnexpected from the scan area state. When unexpected tags are
 * discarded, only the found chip is shown.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.state.ScanAreaUiState

/**
 * Contadores de encontrados e inesperados; los inesperados se ocultan
 * cuando se descartan.
 */
@Composable
internal fun LazyItemScope.ScanAreaItemCounters(uiState: State<ScanAreaUiState>) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Each chip gets weight 1f, so two visible chips split the row width equally after the 8
        // dp gap, and a lone found chip takes the full width.
        CounterChip(
            label  = stringResource(R.string.scan_counting_found),
            count  = uiState.value.totalFound,
            color  = ColorFound,
            modifier = Modifier.weight(1f)
        )
        // This check runs on every recomposition, so toggling discardUnexpected adds or removes
        // the chip live.
        if (!uiState.value.discardUnexpected) {
            CounterChip(
                label  = stringResource(R.string.scan_counting_unexpected),
                count  = uiState.value.totalUnexpected,
                color  = ColorUnexpected,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

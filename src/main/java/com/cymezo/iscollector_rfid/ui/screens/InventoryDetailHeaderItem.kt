/*
 * Renders the inventory detail header as a lazy-list item, with a heading and a status line on the
 * left and a refresh button on the right. All shown values come from the shared
 * InventoryDetailUiState, and the button's only action is the view model's refresh. While
 * isRefreshing is true the button is disabled, and InventoryDetailRefreshButtonContent shows the
 * spinner and the refreshing label instead of the icon.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.state.InventoryDetailUiState
import com.cymezo.iscollector_rfid.ui.theme.AppPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary
import com.cymezo.iscollector_rfid.ui.viewmodel.InventoryDetailViewModel

/**
 * Item do cabecalho com acao de refresh.
 */
@Composable
internal fun LazyItemScope.InventoryDetailHeaderItem(
    viewModel: InventoryDetailViewModel,
    uiState: State<InventoryDetailUiState>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // weight(1f) gives the text column whatever width the spacer and button leave, so long
        // texts wrap inside it instead of pushing the button out of the row.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text = stringResource(R.string.inventory_detail_heading),
                color = AppTextPrimary,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
            // The last-updated line wins whenever a timestamp exists; only when it is null does
            // the run branch decide whether to show the no-data hint.
            uiState.value.lastUpdated?.let { ts ->
                Text(
                    text = stringResource(R.string.inventories_last_updated, ts),
                    color = AppTextSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
            } ?: run {
                // The hint shows only when local loading has finished and there are no sectors.
                // For example, with isLoadingLocal false and sectors empty it appears; while
                // loading, or with at least one sector, the status line stays blank.
                if (!uiState.value.isLoadingLocal && uiState.value.sectors.isEmpty()) {
                    Text(
                        text = stringResource(R.string.inventory_detail_no_data),
                        color = AppTextSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
        Spacer(Modifier.width(12.dp))
        // Remembering the lambda keyed on viewModel gives the Button the same onClick instance
        // across recompositions, and a new lambda only when the view model changes.
        val onRefresh = remember(viewModel) { { viewModel.refresh() } }
        // Disabling the button while isRefreshing is true stops taps on it from asking for another
        // refresh until the flag clears.
        Button(
            onClick = onRefresh,
            enabled = !uiState.value.isRefreshing,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(AppPrimary)
        ) {
            // The State itself is passed, not its value, so the button content reads isRefreshing
            // on its own.
            InventoryDetailRefreshButtonContent(uiState)
        }
    }
}

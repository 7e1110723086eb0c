/*
 * Draws the header row of the checks list: a bold heading with an optional last-updated line on
 * the left, and a refresh button on the right. Each call reads the shared state holder during
 * composition, so the row recomposes when the UI state changes. A button press goes straight to
 * the view model's refresh call.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.state.ChecksUiState
import com.cymezo.iscollector_rfid.ui.theme.AppPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary
import com.cymezo.iscollector_rfid.ui.viewmodel.ChecksViewModel

/**
 * Holds the view model for the refresh action and the state holder it reads on every invocation.
 * Invoking it with a lazy item scope emits the header row.
 */
internal class ChecksHeaderItem(
    private val viewModel: ChecksViewModel,
    private val state: State<ChecksUiState>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Weight 1 gives the text column whatever width the spacer and button leave, so the
            // button keeps its place at the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.checks_heading),
                    color = AppTextPrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge
                )
                // The line is left out entirely when no update time is known, so the heading then
                // stands alone.
                state.value.lastUpdated?.let { updated ->
                    Text(
                        text = stringResource(R.string.checks_last_updated, updated),
                        color = AppTextSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            Spacer(modifier = Modifier.width(12.dp))
            Button(
                onClick = { viewModel.refresh() },
                enabled = !state.value.isRefreshing,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = AppPrimary)
            ) {
                RefreshButtonLabel(state)
            }
        }
    }
}

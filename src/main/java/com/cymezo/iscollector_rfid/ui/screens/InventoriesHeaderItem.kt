/*
 * Draws the header row of an inventories list, with a bold heading and an optional last-updated
 * line on the left and a refresh button on the right. Everything reads the same InventoriesUiState
 * through a Compose State, so a change to lastUpdated or isRefreshing recomposes the row. Pressing
 * the button calls viewModel.refresh(). While isRefreshing is true, the button is disabled and
 * shows a spinner and a refreshing label in place of the icon and the refresh label.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.state.InventoriesUiState
import com.cymezo.iscollector_rfid.ui.theme.AppPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary
import com.cymezo.iscollector_rfid.ui.viewmodel.InventoriesViewModel

/**
 * Holds the view model and the shared state so the list item can be drawn from a plain instance;
 * this class only reads the state and never writes it.
 */
internal class InventoriesHeaderItem(
    private val viewModel: InventoriesViewModel,
    private val uiState: State<InventoriesUiState>
) {
    /**
     * Member extension on LazyItemScope, so a caller needs both an instance of this class and a
     * lazy item scope to call it.
     */
    @Composable
    fun LazyItemScope.Content() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // weight(1f) gives the text column all the width left over after the spacer and the
            // button, so the button keeps its natural size.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.inventories_heading),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = AppTextPrimary
                )
                // When lastUpdated is null, the second line is left out; otherwise the value fills
                // the format argument of the resource.
                uiState.value.lastUpdated?.let { timestamp ->
                    Text(
                        text = stringResource(R.string.inventories_last_updated, timestamp),
                        style = MaterialTheme.typography.bodySmall,
                        color = AppTextSecondary
                    )
                }
            }
            Spacer(modifier = Modifier.width(12.dp))
            // remember keyed on viewModel keeps one lambda across recompositions and builds a new
            // one only if a different view model is passed in.
            val refreshCallback = remember(viewModel) { { viewModel.refresh() } }
            Button(
                onClick = refreshCallback,
                enabled = !uiState.value.isRefreshing,
                colors = ButtonDefaults.buttonColors(containerColor = AppPrimary),
                shape = RoundedCornerShape(12.dp)
            ) {
                if (uiState.value.isRefreshing) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp,
                        color = Color.White
                    )
                } else {
                    Icon(Icons.Default.Refresh, contentDescription = null)
                }
                Spacer(modifier = Modifier.width(6.dp))
                Text(
                    if (uiState.value.isRefreshing) {
                        stringResource(R.string.inventories_refreshing)
                    } else {
                        stringResource(R.string.inventories_refresh)
                    }
                )
            }
        }
    }
}

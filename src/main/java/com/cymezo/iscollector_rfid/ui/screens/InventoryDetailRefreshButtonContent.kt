/*
 * Draws the inner row of the refresh button: a spinner or a refresh icon, then a text label, both
 * picked from the same isRefreshing flag of the shared UI state. The State is read inside this
 * composable, so a change to isRefreshing recomposes only this content and swaps icon and label
 * together.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.state.InventoryDetailUiState

/**
 * Conteudo interno do botao de atualizar.
 */
@Composable
internal fun RowScope.InventoryDetailRefreshButtonContent(
    uiState: State<InventoryDetailUiState>
) {
    // Reading uiState.value here subscribes this content to the state, so it redraws when the flag
    // flips.
    if (uiState.value.isRefreshing) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
    } else {
        // The label beside the icon already names the action, so the icon carries no description
        // of its own.
        Icon(imageVector = Icons.Default.Refresh, contentDescription = null)
    }
    Spacer(Modifier.width(6.dp))
    // The label follows the same flag as the icon, so a spinner is always paired with the
    // refreshing text and the icon with the refresh text.
    val label = if (uiState.value.isRefreshing) {
        stringResource(R.string.inventories_refreshing)
    } else {
        stringResource(R.string.inventories_refresh)
    }
    Text(label)
}

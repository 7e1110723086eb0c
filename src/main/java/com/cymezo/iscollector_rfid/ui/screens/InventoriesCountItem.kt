/*
 * Shows a one-line count of the inventories held in the shared InventoriesUiState, as an item
 * inside a lazy list.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.state.InventoriesUiState
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary

internal class InventoriesCountItem(private val uiState: State<InventoriesUiState>) {
    @Composable
    fun LazyItemScope.Content() {
        // The list size is passed as the format argument, so three inventories give the resource
        // formatted with 3; reading uiState.value here recomposes the text when the list changes.
        Text(
            text = stringResource(R.string.inventories_count, uiState.value.inventories.size),
            style = MaterialTheme.typography.labelMedium,
            color = AppTextSecondary,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 2.dp)
        )
    }
}

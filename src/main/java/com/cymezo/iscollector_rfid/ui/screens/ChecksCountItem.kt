/*
 * Shows how many checks the current UI state holds, as a secondary-colored label formatted through
 * a string resource.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.state.ChecksUiState
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary

internal class ChecksCountItem(
    private val state: State<ChecksUiState>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(
            text = stringResource(R.string.checks_count, state.value.checks.size),
            color = AppTextSecondary,
            style = MaterialTheme.typography.labelLarge
        )
    }
}

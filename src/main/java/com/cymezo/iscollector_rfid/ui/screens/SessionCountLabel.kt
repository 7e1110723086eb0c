/*
 * Renders a list header that reads the shared send-data UI state and formats the number of
 * sessions into a localized label in the secondary text color.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.state.SendDataUiState
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary

// Header item showing how many sessions are listed.
internal class SessionCountLabel(
    private val uiState: State<SendDataUiState>
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Reading uiState.value here subscribes this composable, so the label recomposes whenever
        // the session list changes; an empty list shows a count of 0.
        val state = uiState.value

        Text(
            text = stringResource(
                R.string.send_data_session_count,
                state.sessions.size,
            ),
            style = MaterialTheme.typography.labelLarge,
            color = AppTextSecondary,
        )
    }
}

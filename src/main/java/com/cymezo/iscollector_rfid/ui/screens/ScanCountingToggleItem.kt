/*
 * Draws a full-width row with a label on the left and a Switch on the right for the
 * show-only-scanned filter. The switch position is read from ScanCountingUiState, while taps go to
 * the view model. The switch therefore moves only after the view model publishes an updated state.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.state.ScanCountingUiState
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary
import com.cymezo.iscollector_rfid.ui.viewmodel.ScanCountingViewModel

internal class ScanCountingToggleItem(
    private val viewModel: ScanCountingViewModel,
    private val uiState: State<ScanCountingUiState>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // SpaceBetween pushes the label and the switch to opposite edges of the padded row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 2.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val label = stringResource(R.string.scan_counting_toggle_scanned_only)
            Text(
                text = label,
                color = AppTextPrimary,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The lambda ignores the boolean that Switch supplies and calls toggleShowOnlyScanned.
            // The outcome therefore depends on the view model's current flag, not on the switch's
            // visual position.
            Switch(
                checked = uiState.value.showOnlyScanned,
                onCheckedChange = { viewModel.toggleShowOnlyScanned() },
                // Names the switch for accessibility services (and for taps by its label).
                modifier = Modifier.semantics { contentDescription = label },
            )
        }
    }
}

/*
 * Renders the candidate list for a Reading state: a header showing the full candidate count, then
 * at most five ranked rows separated by faint dividers.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary
import com.cymezo.iscollector_rfid.ui.viewmodel.IdentifyUiState

@Composable
internal fun CandidatesContent(currentState: IdentifyUiState.Reading) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            text  = stringResource(R.string.identify_tag_candidates, currentState.candidates.size),
            color = AppTextSecondary,
            style = MaterialTheme.typography.labelMedium,
        )
        Spacer(Modifier.height(8.dp))
        // Only the first five candidates are drawn, ranked from 1, and index 0 is always flagged
        // as the exact match whatever its content.
        currentState.candidates.take(5).forEachIndexed { i, candidate ->
            CandidateRow(index = i + 1, candidate = candidate, selected = (i == 0))
            // Dividers go only between visible rows: with 3 candidates, min(4, 2) = 2 puts
            // dividers after rows 0 and 1, and with 10, min(4, 9) = 4 stops before the fifth row.
            if (i < minOf(4, currentState.candidates.size - 1)) {
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 4.dp),
                    color     = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f),
                )
            }
        }
    }
}

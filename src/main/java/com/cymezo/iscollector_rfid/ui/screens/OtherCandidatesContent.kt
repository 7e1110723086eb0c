/*
 * Renders the alternative matches held by an IdentifyUiState.Confirm. It shows a header with their
 * count, then one CandidateRow per entry, with faint dividers between rows. The class captures the
 * state when it is built and draws it when invoked as a composable, so it must only be built while
 * the state is Confirm.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary
import com.cymezo.iscollector_rfid.ui.viewmodel.IdentifyUiState

// Lists the remaining candidates of a Confirm state, ranked after the main one.
internal class OtherCandidatesContent(
    private val currentState: IdentifyUiState,
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The cast throws ClassCastException for any other IdentifyUiState subtype, and
            // nothing here checks the type first.
            val confirm = currentState as IdentifyUiState.Confirm
            // The number of other candidates fills the string resource's format argument. With an
            // empty list the header shows zero and no rows follow.
            Text(
                text =
                    stringResource(
                        id = R.string.identify_tag_other_candidates,
                        confirm.others.size,
                    ),
                color = AppTextSecondary,
                style =
                    androidx.compose.material3.MaterialTheme.typography.labelMedium,
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Rank is index + 2 because rank 1 belongs to the main candidate, so three others get
            // ranks 2, 3 and 4.
            confirm.others.forEachIndexed { index, candidate ->
                CandidateRow(
                    index = index + 2,
                    candidate = candidate,
                    selected = false,
                )
                // Dividers go only between rows, never after the last one. For example, three
                // others get dividers after indexes 0 and 1.
                if (index < confirm.others.size - 1) {
                    HorizontalDivider(
                        modifier =
                            Modifier.padding(
                                horizontal = 0.dp,
                                vertical = 6.dp,
                            ),
                        color =
                            androidx.compose.material3.MaterialTheme.colorScheme
                                .outlineVariant
                                .copy(alpha = 0.4f),
                    )
                }
            }
        }
    }
}

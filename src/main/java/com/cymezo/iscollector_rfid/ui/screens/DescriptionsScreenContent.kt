/*
 * Renders the fixed heading and description texts, then a full-width card whose body comes from
 * DescriptionsCardContent. The state holders and view model are only passed through to that card
 * content, so every piece of state that drives the card comes from whoever builds this class.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.components.AppSurfaceCard
import com.cymezo.iscollector_rfid.ui.state.DescriptionsUiState
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary
import com.cymezo.iscollector_rfid.ui.viewmodel.DescriptionsViewModel

/**
 * Page body of the descriptions screen: heading, short description and the card
 * whose content receives the ui state, the list dialog flag and the view model.
 */
internal class DescriptionsScreenContent(
    private val uiStateDelegate: State<DescriptionsUiState>,
    private val showListDialogDelegate: MutableState<Boolean>,
    private val viewModel: DescriptionsViewModel
) {
    /**
     * The operator lets callers write DescriptionsScreenContent(...)() inside a composable. It
     * emits its children straight into the caller's layout scope, so their vertical stacking
     * depends on that parent.
     */
    @Composable
    operator fun invoke() {
        Text(
            text = stringResource(R.string.descriptions_heading),
            color = AppTextPrimary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall
        )
        // The gaps are 8dp between heading and description and 18dp before the card.
        Spacer(Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.descriptions_description),
            color = AppTextSecondary,
            style = MaterialTheme.typography.bodyLarge
        )
        Spacer(Modifier.height(18.dp))
        AppSurfaceCard(Modifier.fillMaxWidth()) {
            // DescriptionsCardContent is called on every recomposition, with the same state
            // holders unchanged.
            DescriptionsCardContent(uiStateDelegate, showListDialogDelegate, viewModel)
        }
    }
}

/*
 * Draws the identify-tag screen body for whichever IdentifyUiState variant it is given, turning
 * each variant into a card or column of helper composables. Idle offers a button that calls
 * viewModel.startReading, Reading shows a countdown and the candidates found so far, Confirm shows
 * the chosen candidate plus any others, and Confirmed shows the final card. The view model and
 * context are only passed on to the helpers that use them. As an extension on
 * AnimatedContentScope, it can only be called inside an AnimatedContent content lambda.
 */
package com.cymezo.iscollector_rfid.ui.screens

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.components.AppSurfaceCard
import com.cymezo.iscollector_rfid.ui.theme.AppPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary
import com.cymezo.iscollector_rfid.ui.viewmodel.IdentifyTagViewModel
import com.cymezo.iscollector_rfid.ui.viewmodel.IdentifyUiState

@Composable
internal fun AnimatedContentScope.IdentifyTagStateContent(
    currentState: IdentifyUiState,
    viewModel: IdentifyTagViewModel,
    context: Context
) {
    // Binding the subject to state lets each branch use the smart-cast subtype's own properties,
    // such as remainingMs, candidates or others.
    when (val state = currentState) {
        is IdentifyUiState.Initializing -> {
            CenteredMessage { InitializingMessage() }
        }
        is IdentifyUiState.Incompatible -> {
            AppSurfaceCard(Modifier.fillMaxWidth()) {
                IncompatibleContent(state)
            }
        }
        is IdentifyUiState.InitFailed -> {
            AppSurfaceCard(Modifier.fillMaxWidth()) {
                InitFailedContent()
            }
        }
        is IdentifyUiState.Idle -> {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Text(
                    text = stringResource(R.string.identify_tag_hold_hint),
                    color = AppTextSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center
                )
                Button(
                    onClick = { viewModel.startReading() },
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = AppPrimary)
                ) {
                    StartReadingLabel()
                }
            }
        }
        is IdentifyUiState.Reading -> {
            // Fracao restante da janela de leitura de 2 s
            val progress = state.remainingMs.toFloat() / IdentifyTagViewModel.READ_DURATION_MS.toFloat()
            // For example, remainingMs 1500 gives progress 0.75 and seconds "1.5". String.format
            // uses the default locale, so the decimal separator may be a comma.
            val seconds = String.format("%.1f", state.remainingMs.toFloat() / 1000f)
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                AppSurfaceCard(Modifier.fillMaxWidth()) {
                    ReadingDetails(progress, viewModel, seconds)
                }
                // An empty candidate list gets a placeholder card, so the second card is always
                // present while reading.
                if (state.candidates.isEmpty()) {
                    AppSurfaceCard(Modifier.fillMaxWidth()) {
                        NoCandidatesContent()
                    }
                } else {
                    AppSurfaceCard(Modifier.fillMaxWidth()) {
                        CandidatesContent(state)
                    }
                }
            }
        }
        is IdentifyUiState.Confirm -> {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                AppSurfaceCard(Modifier.fillMaxWidth()) {
                    ConfirmCard(
                        state,
                        viewModel,
                        context
                    )
                }
                // When there are no other candidates the second card is left out entirely, so
                // Confirm may show a single card.
                if (state.others.isNotEmpty()) {
                    AppSurfaceCard(Modifier.fillMaxWidth()) {
                        OtherCandidatesContent(state)()
                    }
                }
            }
        }
        is IdentifyUiState.Confirmed -> {
            AppSurfaceCard(Modifier.fillMaxWidth()) {
                ConfirmedContent(state, viewModel)()
            }
        }
    }
}

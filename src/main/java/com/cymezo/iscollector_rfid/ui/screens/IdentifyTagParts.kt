/*
 * The smaller pieces of the identify-tag screen that IdentifyTagScreenBody and
 * IdentifyTagStateContent place: the subtitle and bottom spacer of the list, the start-up,
 * incompatible and init-failure messages, the start button's label, the countdown card, the
 * empty-read placeholder and the card of the strongest candidate with its actions.
 */
package com.cymezo.iscollector_rfid.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.theme.AppPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary
import com.cymezo.iscollector_rfid.ui.viewmodel.IdentifyTagViewModel
import com.cymezo.iscollector_rfid.ui.viewmodel.IdentifyUiState

@Composable
internal fun IdentifyTagScreenSubtitle() {
    Text(
        text = stringResource(R.string.identify_tag_description),
        style = MaterialTheme.typography.bodyMedium,
        color = AppTextSecondary,
        modifier = Modifier.padding(top = 16.dp),
    )
}

@Composable
internal fun IdentifyTagScreenBottomSpacer() {
    Spacer(Modifier.height(24.dp))
}

@Composable
internal fun InitializingMessage() {
    CircularProgressIndicator(color = AppPrimary)
    Spacer(Modifier.height(12.dp))
    Text(text = stringResource(R.string.identify_tag_initializing), color = AppTextSecondary)
}

@Composable
internal fun IncompatibleContent(currentState: IdentifyUiState.Incompatible) {
    Text(
        text = if (currentState.isEmulator) stringResource(R.string.device_emulator_not_supported_message)
        else stringResource(R.string.device_not_supported_message),
        color = MaterialTheme.colorScheme.error,
        modifier = Modifier.padding(16.dp),
    )
}

@Composable
internal fun InitFailedContent() {
    Text(
        text = stringResource(R.string.reader_busy_message),
        color = MaterialTheme.colorScheme.error,
        modifier = Modifier.padding(16.dp),
    )
}

@Composable
internal fun StartReadingLabel() {
    Text(text = stringResource(R.string.identify_tag_start_reading), fontWeight = FontWeight.SemiBold)
}

/**
 * The countdown of a Reading state: the seconds left, a bar holding the remaining fraction and a
 * button that cancels the read.
 */
@Composable
internal fun ReadingDetails(progress: Float, viewModel: IdentifyTagViewModel, seconds: String) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            text = stringResource(R.string.identify_tag_reading, seconds),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
        LinearProgressIndicator(
            progress = { progress },
            modifier = Modifier.fillMaxWidth(),
            color = AppPrimary,
            trackColor = Color.White.copy(alpha = 0.65f),
        )
        OutlinedButton(onClick = { viewModel.cancelReading() }, shape = RoundedCornerShape(14.dp)) {
            Text(text = stringResource(R.string.btn_cancel))
        }
    }
}

@Composable
internal fun NoCandidatesContent() {
    Text(
        text = stringResource(R.string.identify_tag_no_candidates),
        color = AppTextSecondary,
        modifier = Modifier.padding(16.dp),
    )
}

/**
 * The strongest candidate of a Confirm state with its stored product, if any, and the actions:
 * copy its EPC, read again, or confirm it.
 */
@Composable
internal fun ConfirmCard(
    currentState: IdentifyUiState.Confirm,
    viewModel: IdentifyTagViewModel,
    context: Context,
) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        CandidateRow(index = 1, candidate = currentState.top, selected = true)
        currentState.productDescription?.let { ProductDescriptionBlock(it) }
        OutlinedButton(onClick = { viewModel.copyToClipboard(context) }, shape = RoundedCornerShape(14.dp)) {
            CopyButtonContent(currentState)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedButton(
                onClick = { viewModel.startReading() },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(14.dp),
            ) {
                Text(text = stringResource(R.string.identify_tag_read_again))
            }
            Button(
                onClick = { viewModel.confirm() },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = AppPrimary),
            ) {
                Text(text = stringResource(R.string.btn_confirm))
            }
        }
    }
}

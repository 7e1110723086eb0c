/*
 * Draws the screen for locating a UHF tag by its EPC: a header, an EPC field, a range slider,
 * start and stop buttons, and error lines. The class receives Compose State holders and reads them
 * inside invoke, so each change redraws the content. User actions go only to the view model:
 * onEpcChanged, updateDistanceProgress, startLocate and stopLocateAsync. The screen then shows
 * whatever the states hold afterwards. A single statusMessage string is matched against fixed
 * codes to choose which error to show, so at most one status-based message is visible at a time.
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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.theme.AppPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary
import com.cymezo.iscollector_rfid.ui.viewmodel.UhfLocateViewModel

/**
 * Takes State objects rather than plain values so that the reads in invoke register as
 * dependencies. A later change to any of them then recomposes this content without rebuilding the
 * class.
 */
internal class UhfLocateContent(
    private val viewModel: UhfLocateViewModel,
    private val epcState: State<String>,
    private val hasTriedSubmitState: State<Boolean>,
    private val statusMessageState: State<String?>,
    private val isCompatibleDeviceState: State<Boolean>,
    private val deviceCompatibilityMessageState: State<String?>,
    private val distanceProgressState: State<Int>,
    private val isInitializedState: State<Boolean>,
    private val context: Context,
    private val isLocatingState: State<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Each delegated read must stay inside the composable function. Reading a state outside it
        // would not subscribe the UI to later changes.
        val epc by epcState
        val hasTriedSubmit by hasTriedSubmitState
        val statusMessage by statusMessageState
        val isCompatibleDevice by isCompatibleDeviceState
        val deviceCompatibilityMessage by deviceCompatibilityMessageState
        val distanceProgress by distanceProgressState
        val isInitialized by isInitializedState
        val isLocating by isLocatingState

        Column(
            modifier = Modifier.padding(20.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Default.MyLocation,
                    contentDescription = null,
                    tint = AppPrimary
                )
                Column(modifier = Modifier.padding(start = 12.dp)) {
                    Text(
                        text = stringResource(R.string.uhf_locate_title),
                        style = MaterialTheme.typography.titleLarge,
                        color = AppTextPrimary,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = stringResource(R.string.uhf_locate_description),
                        style = MaterialTheme.typography.bodyMedium,
                        color = AppTextSecondary
                    )
                }
            }

            Spacer(Modifier.height(18.dp))

            // The field is controlled: it always shows epcState, and typing only calls
            // onEpcChanged. Text appears only if the view model writes it back into that state.
            // The error outline needs both a submit attempt and one of four validation codes. For
            // example, "INVALID_EPC_LENGTH" before any submit, or "READER_INIT_FAILED" after one,
            // leaves the field unmarked.
            OutlinedTextField(
                value = epc,
                onValueChange = { viewModel.onEpcChanged(it) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(text = stringResource(R.string.uhf_locate_input_label)) },
                supportingText = { Text(text = stringResource(R.string.uhf_locate_input_hint)) },
                isError = hasTriedSubmit &&
                    statusMessage in setOf(
                        "EPC_REQUIRED",
                        "INVALID_EPC_CHARS",
                        "INVALID_EPC_LENGTH",
                        "INVALID_EPC_MIN_LENGTH"
                    ),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Ascii
                ),
                singleLine = true
            )

            // Only the exact code "DEVICE_EMULATOR_NOT_SUPPORTED" selects the emulator text. Any
            // other value, including an empty string, falls through to the generic
            // unsupported-device message.
            if (!isCompatibleDevice) {
                Spacer(Modifier.height(12.dp))
                val compatibilityMessage = when (deviceCompatibilityMessage) {
                    "DEVICE_EMULATOR_NOT_SUPPORTED" -> stringResource(R.string.device_emulator_not_supported_message)
                    else -> stringResource(R.string.device_not_supported_message)
                }
                Text(
                    text = compatibilityMessage,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error
                )
            }

            // The code "READER_INIT_FAILED" is shown to the user as the reader-busy message, not
            // as a generic init error.
            if (statusMessage == "READER_INIT_FAILED") {
                Spacer(Modifier.height(12.dp))
                Text(
                    text = stringResource(R.string.reader_busy_message),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error
                )
            }

            Spacer(Modifier.height(18.dp))

            // The current distanceProgress is passed as a format argument, so the label follows
            // the slider value.
            Text(
                text = stringResource(R.string.uhf_locate_range_label, distanceProgress),
                style = MaterialTheme.typography.titleSmall,
                color = AppTextPrimary,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.height(8.dp))
            // A range of 5 to 30 with 24 steps gives 26 stops, one per whole number. Each reported
            // float is therefore already integral, and toInt passes it through unchanged; for
            // example, 17.0 becomes 17. The slider stays disabled until the reader reports it is
            // initialized.
            Slider(
                value = distanceProgress.toFloat(),
                onValueChange = { viewModel.updateDistanceProgress(it.toInt()) },
                enabled = isInitialized,
                valueRange = 5f..30f,
                steps = 24
            )
            Text(
                text = stringResource(R.string.uhf_locate_range_hint),
                style = MaterialTheme.typography.bodySmall,
                color = AppTextSecondary
            )

            Spacer(Modifier.height(18.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Start requires an initialized reader that is not already locating. Stop, below,
                // is enabled only while locating. Once initialized, exactly one of the two buttons
                // is enabled.
                Button(
                    onClick = { viewModel.startLocate(context) },
                    modifier = Modifier.weight(1f),
                    enabled = isInitialized && !isLocating,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = AppPrimary)
                ) {
                    Text(text = stringResource(R.string.uhf_locate_button_start))
                }

                // Stop is only enabled while locating, and its click only calls stopLocateAsync.
                // The button disables only when isLocatingState changes.
                OutlinedButton(
                    onClick = { viewModel.stopLocateAsync() },
                    modifier = Modifier.weight(1f),
                    enabled = isLocating,
                    shape = RoundedCornerShape(14.dp)
                ) {
                    Text(text = stringResource(R.string.uhf_locate_button_stop))
                }
            }

            // A start failure is reported below the buttons, next to the action that caused it,
            // instead of near the field.
            if (statusMessage == "LOCATE_START_FAILED") {
                Spacer(Modifier.height(12.dp))
                Text(
                    text = stringResource(R.string.uhf_locate_start_failed),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error
                )
            }
        }
    }
}

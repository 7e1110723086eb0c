/*
 * Renders the panel for locating a UHF tag: a signal percentage inside a rounded badge, a short
 * status line, a progress bar, and an instruction that depends on the reading. All five inputs are
 * Compose State holders that this code only reads, so whoever owns them drives recomposition by
 * updating their values. The status line and the instruction come from separate when blocks, and
 * in each the earlier branches win.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.theme.AppPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppPrimarySoft
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary

/**
 * Reading each State's value inside this function makes the panel recompose whenever the caller
 * changes any of them.
 */
@Composable
fun UhfLocateSignalContent(
    signalStrength: State<Int>,
    isLocating: State<Boolean>,
    isSignalValid: State<Boolean>,
    isInitialized: State<Boolean>,
    statusMessage: State<String?>
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.uhf_locate_signal_title),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            color = AppTextPrimary
        )

        Spacer(modifier = Modifier.height(18.dp))

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(220.dp),
            contentAlignment = Alignment.Center
        ) {
            // CircleShape rounds corners by half the smaller side, so this 180dp-high box is only
            // a true circle when 78% of the width also comes to 180dp; otherwise it draws as a
            // pill.
            Box(
                modifier = Modifier
                    .height(180.dp)
                    .fillMaxWidth(0.78f)
                    .background(AppPrimarySoft, shape = CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The raw value is shown without clamping, so 120 displays as "120%" while the
                    // bar below stays full.
                    Text(
                        text = "${signalStrength.value}%",
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Bold,
                        color = AppTextPrimary
                    )
                    // Not locating takes priority over validity, so a stale valid flag still shows
                    // the idle text once locating stops.
                    val statusText = when {
                        !isLocating.value -> stringResource(R.string.uhf_locate_idle)
                        isSignalValid.value -> stringResource(R.string.uhf_locate_signal_found)
                        else -> stringResource(R.string.uhf_locate_searching)
                    }
                    Text(
                        text = statusText,
                        style = MaterialTheme.typography.bodyMedium,
                        color = AppTextSecondary,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }

        // Clamped to 0..100 and scaled to a fraction: 45 gives 0.45, -5 gives 0 and 130 gives 1.0.
        LinearProgressIndicator(
            progress = { signalStrength.value.coerceIn(0, 100) / 100f },
            modifier = Modifier
                .fillMaxWidth()
                .height(10.dp),
            color = AppPrimary,
            trackColor = Color.White.copy(alpha = 0.65f)
        )

        Spacer(modifier = Modifier.height(12.dp))

        // An uninitialized reader, or the exact status string "READER_INIT_FAILED", overrides
        // everything else. Otherwise a valid signal is split into bands by strength: 70 and above
        // is near, 35 to 69 is medium (50 lands here), and below 35 is far. An invalid signal
        // while locating falls through to searching.
        val instructionText = when {
            !isInitialized.value || statusMessage.value == "READER_INIT_FAILED" -> stringResource(R.string.reader_busy_message)
            !isLocating.value -> stringResource(R.string.uhf_locate_instruction)
            isSignalValid.value && signalStrength.value >= 70 -> stringResource(R.string.uhf_locate_near)
            isSignalValid.value && signalStrength.value >= 35 -> stringResource(R.string.uhf_locate_medium)
            isSignalValid.value -> stringResource(R.string.uhf_locate_far)
            else -> stringResource(R.string.uhf_locate_searching)
        }
        Text(
            text = instructionText,
            style = MaterialTheme.typography.bodyMedium,
            color = AppTextSecondary,
            textAlign = TextAlign.Center
        )
    }
}

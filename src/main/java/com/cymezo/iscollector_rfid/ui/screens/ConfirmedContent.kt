/*
 * Draws the finished result of tag identification: a circular check badge, a confirmation title,
 * the confirmed EPC and an icon-only button. It reads the EPC through a cast to
 * IdentifyUiState.Confirmed, so it must only be invoked while that is the current state. The
 * button is the only interaction, and it calls reset on IdentifyTagViewModel.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.theme.AppPrimarySoft
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary
import com.cymezo.iscollector_rfid.ui.viewmodel.IdentifyTagViewModel
import com.cymezo.iscollector_rfid.ui.viewmodel.IdentifyUiState

// Shows the confirmed EPC and a button that resets the identification.
internal class ConfirmedContent(
    private val currentState: IdentifyUiState,
    private val viewModel: IdentifyTagViewModel,
) {
    /**
     * Because invoke is an operator, the caller can draw the content with ConfirmedContent(state,
     * viewModel)() inside its own composition.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The badge is a fixed 64 dp circle filled with AppPrimarySoft, with no elevation or
            // border. The Box centres the check icon inside it.
            Surface(
                modifier =
                    Modifier.size(
                        64.dp,
                    ),
                shape = CircleShape,
                color = AppPrimarySoft,
                tonalElevation = 0.dp,
                shadowElevation = 0.dp,
                border = null,
                content = {
                    Box(contentAlignment = Alignment.Center) {
                        // With contentDescription set to null, accessibility services skip this
                        // icon, and only the title text reports the outcome.
                        Icon(
                            imageVector = Icons.Filled.Check,
                            contentDescription = null,
                        )
                    }
                },
            )
            Spacer(modifier = Modifier.height(16.dp))
            // The confirmation text comes from resources with no format arguments, so it stays the
            // same whatever the EPC is.
            val confirmedMessage: String =
                stringResource(
                    id = R.string.identify_tag_confirmed,
                )
            Text(
                text = confirmedMessage,
                color = AppTextPrimary,
                fontWeight = FontWeight.Bold,
                style = androidx.compose.material3.MaterialTheme.typography.titleMedium,
            )
            Spacer(modifier = Modifier.height(8.dp))
            // This cast throws ClassCastException for any other subtype, such as Confirm with its
            // candidate list.
            val epc = (currentState as IdentifyUiState.Confirmed).epc
            // The EPC string is shown as it is, centred, so a long value that wraps onto several
            // lines stays aligned under the title.
            Text(
                text = epc,
                color = AppTextSecondary,
                textAlign = TextAlign.Center,
                style = androidx.compose.material3.MaterialTheme.typography.bodyMedium,
            )
            Spacer(modifier = Modifier.height(20.dp))
            // The button has only the refresh icon, with no label or description. Because enabled
            // is always true, every tap calls reset.
            OutlinedButton(
                onClick = { viewModel.reset() },
                enabled = true,
                shape = RoundedCornerShape(14.dp),
                content = {
                    Icon(
                        imageVector = Icons.Filled.Refresh,
                        contentDescription = null,
                    )
                },
            )
        }
    }
}

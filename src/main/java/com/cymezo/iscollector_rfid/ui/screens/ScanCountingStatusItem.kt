/*
 * Draws one centered status row in a lazy list: a small Wi-Fi icon followed by a total-reads
 * label. Both are tinted from the isScanning flag in a shared ScanCountingUiState. The state is
 * held as a Compose State and read through .value inside Content, so the row recomposes whenever a
 * new state object is published.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.state.ScanCountingUiState
import com.cymezo.iscollector_rfid.ui.theme.AppPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary

/**
 * Content is an extension on LazyItemScope, so it can only be called where a LazyItemScope
 * receiver exists, such as inside a lazy list item block.
 */
internal class ScanCountingStatusItem(
    private val uiState: State<ScanCountingUiState>,
) {
    @Composable
    fun LazyItemScope.Content() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null contentDescription marks the icon as decorative, so the text beside it
            // carries the meaning for accessibility.
            Icon(
                imageVector = Icons.Default.Wifi,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = if (uiState.value.isScanning) AppPrimary else AppTextSecondary,
            )
            Spacer(Modifier.width(6.dp))
            // totalReads is passed as a format argument to the string resource. The icon uses the
            // same isScanning test, so both switch between AppPrimary and AppTextSecondary
            // together.
            Text(
                text = stringResource(R.string.total_reads_label, uiState.value.totalReads),
                color = if (uiState.value.isScanning) AppPrimary else AppTextSecondary,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/*
 * Shows a centred status line for the scan area: a Wi-Fi icon followed by the total read count.
 * Both take the primary accent while isScanning is true and fall back to the secondary text colour
 * otherwise, so the line doubles as a scanning indicator.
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
import com.cymezo.iscollector_rfid.ui.state.ScanAreaUiState
import com.cymezo.iscollector_rfid.ui.theme.AppPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary

/**
 * Icono Wi-Fi con acento y contador de total de lecturas.
 */
@Composable
internal fun LazyItemScope.ScanAreaItemWifiStatus(uiState: State<ScanAreaUiState>) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The null contentDescription makes accessibility services treat the icon as decorative,
        // so the count text carries the meaning.
        Icon(
            imageVector = Icons.Default.Wifi,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = if (uiState.value.isScanning) AppPrimary else AppTextSecondary
        )
        Spacer(Modifier.width(6.dp))
        // total_reads_label is formatted with totalReads as its argument, so 42 reads puts 42 into
        // the resource's placeholder. The colour uses the same isScanning test as the icon tint,
        // so the two always switch together.
        Text(
            text = stringResource(R.string.total_reads_label, uiState.value.totalReads),
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
            color = if (uiState.value.isScanning) AppPrimary else AppTextSecondary
        )
    }
}

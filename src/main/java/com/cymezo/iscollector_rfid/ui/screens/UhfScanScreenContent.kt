/*
 * Renders the UHF scan screen as one lazy list built from the current UhfScanUiState. Header
 * sections appear by condition: controls always, a device warning, total reads, counters and a
 * filter toggle. Below them exactly one body block is chosen by precedence. The view model is
 * passed only to the controls and the filter toggle, and a spacer always closes the list.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.components.AppSurfaceCard
import com.cymezo.iscollector_rfid.ui.state.ItemScanStatus
import com.cymezo.iscollector_rfid.ui.state.SingleScanItemUiModel
import com.cymezo.iscollector_rfid.ui.state.UhfScanUiState
import com.cymezo.iscollector_rfid.ui.theme.AppPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppSuccess
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary
import com.cymezo.iscollector_rfid.ui.viewmodel.UhfScanViewModel

@Composable
internal fun UhfScanScreenContent(
    uiState: State<UhfScanUiState>,
    viewModel: UhfScanViewModel,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item(key = "controls") {
            ControlsSection(viewModel, uiState)
        }

        if (!uiState.value.isCompatibleDevice) {
            item(key = "device_warning") {
                DeviceWarning(uiState)
            }
        }

        // Shown during a scan even at zero reads, and kept after scanning stops once any read was
        // counted.
        if (uiState.value.isScanning || uiState.value.totalReads > 0) {
            item(key = "total_reads") {
                TotalReads(uiState)
            }
        }

        if (uiState.value.items.isNotEmpty()) {
            item(key = "counters") {
                CountersRow(uiState)
            }

            // Nested, so the toggle needs both a non-empty item list and qtyItems above zero.
            if (uiState.value.qtyItems > 0) {
                item(key = "filter_toggle") {
                    FilterToggle(viewModel, uiState)
                }
            }
        }

        // Drops only PENDING items, e.g. 5 items with 2 pending gives 3 displayed.
        val displayedItems =
            if (uiState.value.showOnlyScanned) {
                uiState.value.items.filter { it.status != ItemScanStatus.PENDING }
            } else {
                uiState.value.items
            }

        when {
            // The first true branch wins, so loading hides a download in progress, and both hide
            // the empty-list states.
            uiState.value.isLoadingItems -> {
                item(key = "loading") { LoadingItem() }
            }

            uiState.value.isDownloading -> {
                item(key = "downloading") {
                    AppSurfaceCard(
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        DownloadingCard(uiState)
                    }
                }
            }

            uiState.value.items.isEmpty() -> {
                item(key = "empty") { EmptyItem(stringResource(R.string.uhf_scan_empty)) }
            }

            // Reached only when items exist but the scanned-only filter removed all of them.
            displayedItems.isEmpty() -> {
                item(key = "empty_filtered") { EmptyFilteredItem() }
            }

            else -> {
                // Keying by epc keeps each card tied to its item when the filter adds or removes
                // rows.
                items(
                    displayedItems.size,
                    key = { displayedItems[it].epc },
                ) { index ->
                    SingleScanItemCard(displayedItems[index])
                }
            }
        }

        item(key = "spacer") { SpacerItem() }
    }
}

/**
 * Start/stop, restart, send and download. Start needs a supported device; restart and send need
 * an idle reader and a session; download needs an idle reader.
 */
@Composable
private fun ControlsSection(viewModel: UhfScanViewModel, uiState: State<UhfScanUiState>) {
    val state = uiState.value
    AppSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Button(
                onClick = if (state.isScanning) viewModel::stopScan else viewModel::startScan,
                modifier = Modifier.fillMaxWidth(),
                enabled = state.isScanning || (state.isCompatibleDevice && !state.isSending),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (state.isScanning) MaterialTheme.colorScheme.error else AppPrimary
                )
            ) {
                Text(stringResource(if (state.isScanning) R.string.uhf_scan_stop else R.string.uhf_scan_start))
            }
            val idleWithSession = !state.isScanning && state.currentSessionId != null
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(
                    onClick = viewModel::showRestartConfirm,
                    modifier = Modifier.weight(1f),
                    enabled = idleWithSession && !state.isSending,
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Text(stringResource(R.string.scan_restart_title), maxLines = 1)
                }
                Button(
                    onClick = viewModel::sendSession,
                    modifier = Modifier.weight(1f),
                    enabled = idleWithSession && !state.isSending,
                    shape = RoundedCornerShape(12.dp)
                ) {
                    SendButtonContent(isSending = state.isSending)
                }
            }
            if (state.sentToServer) {
                Text(
                    text = stringResource(R.string.send_data_sent_label),
                    color = AppSuccess,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            OutlinedButton(
                onClick = viewModel::downloadItems,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.isScanning && !state.isDownloading,
                shape = RoundedCornerShape(12.dp)
            ) {
                Text(stringResource(R.string.btn_download_descriptions))
            }
        }
    }
}

/** The screen's own message for a device without a supported reader (or an emulator). */
@Composable
private fun DeviceWarning(uiState: State<UhfScanUiState>) {
    val message = if (uiState.value.deviceCompatibilityMessage == "DEVICE_EMULATOR_NOT_SUPPORTED") {
        R.string.device_emulator_not_supported_message
    } else {
        R.string.device_not_supported_message
    }
    AppSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = stringResource(message),
            modifier = Modifier.padding(16.dp),
            color = MaterialTheme.colorScheme.error,
            fontWeight = FontWeight.SemiBold
        )
    }
}

@Composable
private fun TotalReads(uiState: State<UhfScanUiState>) {
    Text(
        text = stringResource(R.string.total_reads_label, uiState.value.totalReads),
        modifier = Modifier.padding(horizontal = 4.dp),
        color = AppTextPrimary,
        style = MaterialTheme.typography.titleSmall
    )
}

/**
 * Found, pending (expected less found) and unexpected; the unexpected chip is left out when
 * unexpected codes are discarded.
 */
@Composable
private fun CountersRow(uiState: State<UhfScanUiState>) {
    val state = uiState.value
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        CounterChip(stringResource(R.string.scan_counting_found), state.totalFound, ColorFound, Modifier.weight(1f))
        CounterChip(
            stringResource(R.string.inventory_detail_pending),
            state.totalExpected - state.totalFound,
            ColorPending,
            Modifier.weight(1f)
        )
        if (!state.discardUnexpected) {
            CounterChip(stringResource(R.string.scan_counting_unexpected), state.totalUnexpected, ColorUnexpected, Modifier.weight(1f))
        }
    }
}

@Composable
private fun FilterToggle(viewModel: UhfScanViewModel, uiState: State<UhfScanUiState>) {
    // The whole row toggles, so the label can be tapped as well as the switch.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = uiState.value.showOnlyScanned, onValueChange = { viewModel.toggleShowOnlyScanned() })
            .padding(horizontal = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.scan_counting_toggle_scanned_only),
            color = AppTextPrimary,
            style = MaterialTheme.typography.bodyMedium
        )
        Switch(checked = uiState.value.showOnlyScanned, onCheckedChange = null)
    }
}

/** Drawn inside a card: the download spinner and its page progress text. */
@Composable
private fun DownloadingCard(uiState: State<UhfScanUiState>) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            Text(stringResource(R.string.descriptions_loading), color = AppTextSecondary)
        }
        uiState.value.downloadProgress?.let { Text(it, color = AppTextPrimary) }
    }
}

@Composable
private fun EmptyFilteredItem() {
    CenteredHint(stringResource(R.string.uhf_scan_empty_filtered))
}

@Composable
private fun CenteredHint(text: String) {
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        color = AppTextSecondary,
        textAlign = TextAlign.Center
    )
}

/** One code: a status bar, the EPC, and its description or the unexpected-item label. */
@Composable
private fun SingleScanItemCard(item: SingleScanItemUiModel) {
    val statusColor = when (item.status) {
        ItemScanStatus.FOUND -> ColorFound
        ItemScanStatus.PENDING -> ColorPending
        ItemScanStatus.UNEXPECTED -> ColorUnexpected
    }
    AppSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.width(4.dp).height(44.dp).clip(RoundedCornerShape(2.dp)).background(statusColor)
            )
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.epc,
                    style = MaterialTheme.typography.labelMedium,
                    color = AppTextSecondary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = item.entity?.description ?: stringResource(R.string.scan_counting_unexpected_item),
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (item.entity == null) ColorUnexpected else AppTextPrimary,
                    fontWeight = FontWeight.Medium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

@Composable
private fun SpacerItem() {
    Spacer(Modifier.height(24.dp))
}

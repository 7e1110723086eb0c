/*
 * Renders the counting of one check in Compose. ScanCountingScreen builds a ScanCountingViewModel
 * keyed by the check, collects its uiState and sends every button, trigger and dialog action back
 * to that view model. The list shows the read status, the item download, the counters, the control
 * panel, the show-only-scanned switch and one card per item (only the read ones while the switch
 * is on). The restart and error dialogs follow flags the view model sets and clears, while the
 * stop-on-exit dialog is local UI state.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.ui.components.AppScreenScaffold
import com.cymezo.iscollector_rfid.ui.components.AppSurfaceCard
import com.cymezo.iscollector_rfid.ui.components.GradientScreenContainer
import com.cymezo.iscollector_rfid.ui.components.RfidTriggerEffect
import com.cymezo.iscollector_rfid.ui.state.CountingItemUiModel
import com.cymezo.iscollector_rfid.ui.state.ItemScanStatus
import com.cymezo.iscollector_rfid.ui.state.ScanCountingUiState
import com.cymezo.iscollector_rfid.ui.theme.AppPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary
import com.cymezo.iscollector_rfid.ui.viewmodel.ScanCountingViewModel
import com.cymezo.iscollector_rfid.ui.viewmodel.ScanCountingViewModelFactory

/**
 * Counting screen of one check. Leaving it while a scan is running asks for confirmation first.
 */
@Composable
fun ScanCountingScreen(
    idCheckCounting: Int,
    onBack: () -> Unit
) {
    // The context serves three purposes: it builds the database and device provider below, it is
    // passed to initialize, and it is the source of the application context given to the factory.
    val context = LocalContext.current
    // remember keeps one database handle across recompositions. It is taken from the application
    // context, not from the activity's context.
    val database = remember { AppDatabase.getInstance(context.applicationContext) }
    // A new provider is made each time the screen enters composition, but the factory below passes
    // it on only if no view model exists yet for this check.
    val deviceInfoProvider = remember { DeviceInfoProvider(context.applicationContext) }
    // One view model per check in the store; the factory is used only when none exists yet.
    val factory = ScanCountingViewModelFactory(
        idCheckCounting = idCheckCounting,
        database = database,
        deviceInfoProvider = deviceInfoProvider,
        context = context.applicationContext
    )
    // The store key carries the check id. For check 42 it is "scan_counting_42", so two checks get
    // separate view models, and returning to check 42 reuses the one already in the store.
    val viewModel: ScanCountingViewModel = viewModel(key = "scan_counting_$idCheckCounting", factory = factory)
    // Kept as a State: the list pieces read .value themselves.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()

    // This is plain remember, not rememberSaveable, so an open stop dialog is lost if the activity
    // is recreated.
    var showStopDialog by remember { mutableStateOf(false) }

    // The key Unit runs this once per entry into composition. Leaving and coming back runs
    // initialize again, possibly on the same stored view model.
    LaunchedEffect(Unit) { viewModel.initialize(context) }

    // The handler is enabled only while a scan runs. When idle, system back passes through to the
    // caller's navigation; while scanning, it only opens the dialog.
    BackHandler(enabled = uiState.value.isScanning) { showStopDialog = true }

    // The hardware trigger reads while held: press starts a scan, release stops it.
    RfidTriggerEffect(
        enabled = uiState.value.isCompatibleDevice,
        suspendWhenPaused = true,
        onTrigger = { if (!uiState.value.isScanning) viewModel.startScan() },
        onRelease = { if (uiState.value.isScanning) viewModel.stopScan() }
    )

    // ifBlank also treats a description of spaces as missing. With a blank description and id 42,
    // the title is the send_data_check_label string formatted with 42.
    val title = uiState.value.checkDescription.ifBlank { stringResource(R.string.send_data_check_label, idCheckCounting) }

    // The toolbar back arrow follows the same rule as BackHandler: it opens the dialog while
    // scanning and leaves at once otherwise.
    AppScreenScaffold(
        title = title,
        onBackClick = { if (uiState.value.isScanning) showStopDialog = true else onBack() }
    ) { paddingValues ->
        GradientScreenContainer(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize()
        ) {
            // Reading the snapshot once means the filter, the unsupported check, the download row
            // and the control panel all use the same state.
            val state = uiState.value
            // With the switch on, only the items read so far (found or unexpected) are listed.
            val shown = if (state.showOnlyScanned) state.items.filter { it.status != ItemScanStatus.PENDING } else state.items
            // Every row has a stable key, so state updates move or recompose rows instead of
            // rebuilding the whole list.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                contentPadding = PaddingValues(vertical = 12.dp)
            ) {
                item(key = "status") { with(ScanCountingStatusItem(uiState)) { Content() } }
                // On an incompatible device this warning is added, the trigger effect is disabled
                // and the Start button stays disabled.
                if (!state.isCompatibleDevice) {
                    item(key = "unsupported") {
                        Text(
                            text = stringResource(R.string.device_not_supported_message),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
                item(key = "download") {
                    // The row gets the current snapshot by value. Unlike the status and counter
                    // pieces, it recomposes from this block.
                    CountingDownloadRow(state, onDownload = viewModel::downloadItems)
                }
                item(key = "counters") { with(ScanCountingCounterItem(uiState)) { Content() } }
                item(key = "controls") {
                    CountingControlPanel(
                        uiState = state,
                        onStart = viewModel::startScan,
                        onStop = viewModel::stopScan,
                        onRestart = viewModel::showRestartConfirm,
                        onSend = viewModel::sendSession
                    )
                }
                // The toggle piece gets the view model as well as the State, so it can send the
                // switch change back.
                item(key = "toggle") { with(ScanCountingToggleItem(viewModel, uiState)) { Content() } }
                // Items with an entity are keyed by sequence, for example "item_12". Items without
                // one are keyed by their EPC. The prefixes keep the two kinds from clashing with
                // each other and with fixed keys such as "status". Keys must still be unique: two
                // entities with the same sequence, or two listed items without an entity sharing
                // an EPC, would make LazyColumn throw.
                items(shown, key = { it.entity?.let { e -> "item_${e.sequence}" } ?: "epc_${it.epc}" }) { item ->
                    CountingItemCard(item)
                }
                // This keeps the last card from touching the bottom edge.
                item(key = "bottom") { Spacer(Modifier.height(24.dp)) }
            }
        }
    }

    // Confirming stops the scan before leaving; cancelling keeps it running.
    if (showStopDialog) {
        // Tapping outside the dialog or pressing back while it shows acts like Cancel: the dialog
        // closes and the scan keeps running.
        AlertDialog(
            onDismissRequest = { showStopDialog = false },
            title = { Text(stringResource(R.string.scan_area_stop_title)) },
            text = { Text(stringResource(R.string.scan_area_stop_message)) },
            confirmButton = {
                TextButton(onClick = {
                    showStopDialog = false
                    viewModel.stopScan()
                    onBack()
                }) { Text(stringResource(R.string.btn_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { showStopDialog = false }) {
                    Text(stringResource(R.string.btn_cancel))
                }
            }
        )
    }

    // This dialog shows while the view model's flag is set. Every button and an outside tap goes
    // to the view model, and the dialog closes only when the view model clears the flag.
    if (uiState.value.showRestartConfirm) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissRestartConfirm() },
            icon = { Icon(Icons.Default.History, contentDescription = null, tint = MaterialTheme.colorScheme.primary) },
            title = { Text(stringResource(R.string.scan_restart_title)) },
            text = { Text(stringResource(R.string.scan_restart_message)) },
            confirmButton = {
                TextButton(onClick = { viewModel.confirmRestart() }) {
                    Text(stringResource(R.string.btn_confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.dismissRestartConfirm() }) {
                    Text(stringResource(R.string.btn_cancel))
                }
            }
        )
    }

    // The dialog shows for any non-null message and displays it as given. Both the button and an
    // outside tap call clearError, and the dialog stays until errorMessage turns null.
    uiState.value.errorMessage?.let { error ->
        AlertDialog(
            onDismissRequest = { viewModel.clearError() },
            title = { Text(stringResource(R.string.dialog_title_error)) },
            text = { Text(error) },
            confirmButton = {
                TextButton(onClick = { viewModel.clearError() }) {
                    Text(stringResource(R.string.btn_confirm))
                }
            },
            icon = { Icon(Icons.Default.Error, contentDescription = null) }
        )
    }
}

/**
 * The item list of the check: how many items are stored, or the download progress, and the button
 * that downloads the list again (disabled while downloading or scanning).
 */
@Composable
private fun CountingDownloadRow(uiState: ScanCountingUiState, onDownload: () -> Unit) {
    AppSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // While downloading, the text is the progress message, or an empty string when none is
            // set yet. Otherwise it is the stored count; a totalExpected of 150 formats the
            // scan_counting_items string with 150.
            Text(
                text = if (uiState.isDownloading) uiState.downloadProgress.orEmpty()
                else stringResource(R.string.scan_counting_items, uiState.totalExpected),
                color = AppTextSecondary,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.weight(1f)
            )
            // The button is disabled during a download and during a scan. For example,
            // isDownloading false with isScanning true still disables it.
            OutlinedButton(
                onClick = onDownload,
                enabled = !uiState.isDownloading && !uiState.isScanning,
                shape = RoundedCornerShape(12.dp)
            ) {
                // The spinner takes the icon's place only while downloading, when the button is
                // already disabled.
                if (uiState.isDownloading) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                } else {
                    Icon(Icons.Default.CloudDownload, contentDescription = null, modifier = Modifier.size(18.dp))
                }
                Spacer(Modifier.width(6.dp))
                Text(stringResource(R.string.scan_counting_download), maxLines = 1)
            }
        }
    }
}

/**
 * Scanned, remaining and out-of-order counters side by side; the out-of-order one is left out when
 * the check discards codes that are not on its list.
 */
@Composable
internal fun CounterRow(scanned: Int, remaining: Int, outOfOrder: Int, discardOutOfOrder: Boolean) {
    // Each chip has weight 1, so three chips take a third of the width each, and two chips take
    // half each when the out-of-order counter is hidden.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        CountingCounterChip(stringResource(R.string.scan_counting_found), scanned, ColorFound, Modifier.weight(1f))
        CountingCounterChip(stringResource(R.string.scan_counting_remaining), remaining, ColorPending, Modifier.weight(1f))
        if (!discardOutOfOrder) {
            CountingCounterChip(stringResource(R.string.scan_counting_unexpected), outOfOrder, ColorUnexpected, Modifier.weight(1f))
        }
    }
}

/**
 * This is one counter card: the number in bold in the given color, with its label below on a
 * single line.
 */
@Composable
private fun CountingCounterChip(label: String, count: Int, color: Color, modifier: Modifier = Modifier) {
    AppSurfaceCard(modifier = modifier) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = count.toString(), color = color, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            Text(text = label, style = MaterialTheme.typography.labelSmall, color = AppTextSecondary, maxLines = 1)
        }
    }
}

/**
 * Control panel: wide START/STOP button, then RESTART | SEND. There is no finalize for checks.
 * Restart and send need an idle reader, a session and a count not yet sent; a sent count can be
 * started again, which opens a new session.
 */
@Composable
private fun CountingControlPanel(
    uiState: ScanCountingUiState,
    onStart: () -> Unit,
    onStop: () -> Unit,
    onRestart: () -> Unit,
    onSend: () -> Unit
) {
    AppSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // While scanning, the button is always enabled so Stop can be reached. When idle, it
            // needs a compatible device and no send in progress. For example, an incompatible
            // device that is not scanning gets a disabled Start.
            Button(
                onClick = if (uiState.isScanning) onStop else onStart,
                modifier = Modifier.fillMaxWidth(),
                enabled = uiState.isScanning || (uiState.isCompatibleDevice && !uiState.isSending),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (uiState.isScanning) MaterialTheme.colorScheme.error else AppPrimary
                )
            ) {
                Icon(if (uiState.isScanning) Icons.Default.Stop else Icons.Default.PlayArrow, contentDescription = null)
                Spacer(Modifier.width(6.dp))
                Text(stringResource(if (uiState.isScanning) R.string.scan_counting_stop else R.string.scan_counting_start))
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // For example, an idle reader with a session and sentToServer false allows both
                // actions. Once sentToServer is true, both stay disabled until a new start opens a
                // new session.
                val canRestartOrSend = !uiState.isScanning && uiState.currentSessionId != null && !uiState.sentToServer
                OutlinedButton(
                    onClick = onRestart,
                    modifier = Modifier.weight(1f),
                    enabled = canRestartOrSend,
                    shape = RoundedCornerShape(12.dp),
                    contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp)
                ) {
                    Icon(Icons.Default.History, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                    Text(stringResource(R.string.scan_counting_restart), maxLines = 1)
                }
                // Send is also disabled while a send is in progress, so it cannot be sent twice at
                // once. Restart stays enabled during a send.
                Button(
                    onClick = onSend,
                    modifier = Modifier.weight(1f),
                    enabled = canRestartOrSend && !uiState.isSending,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = AppPrimary),
                    contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp)
                ) {
                    SendButtonContent(isSending = uiState.isSending)
                }
            }
            // The chip follows sentToServer alone. It remains after a new scan starts, until the
            // view model clears the flag.
            if (uiState.sentToServer) {
                Surface(shape = RoundedCornerShape(20.dp), color = Color(0xFFE8F5E9)) {
                    Text(
                        text = stringResource(R.string.scan_chip_sent),
                        color = ColorFound,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.labelMedium,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
                    )
                }
            }
        }
    }
}

/**
 * One EPC of the counting: status bar and icon, EPC, the item's description and sequence, or the
 * unexpected-item label when the EPC is not on the check's list.
 */
@Composable
private fun CountingItemCard(item: CountingItemUiModel) {
    // These whens cover every status, with no else branch. A new ItemScanStatus value would need a
    // branch here and in the icon choice below.
    val statusColor = when (item.status) {
        ItemScanStatus.FOUND -> ColorFound
        ItemScanStatus.PENDING -> ColorPending
        ItemScanStatus.UNEXPECTED -> ColorUnexpected
    }
    AppSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The narrow colored bar on the left repeats the status color, so the status can be
            // seen without reading the icon.
            Box(
                modifier = Modifier
                    .width(4.dp)
                    .height(52.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(statusColor)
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
                // The description line is skipped both when there is no entity and when the
                // description is blank.
                item.entity?.description?.takeIf { it.isNotBlank() }?.let { desc ->
                    Text(
                        text = desc,
                        style = MaterialTheme.typography.bodyMedium,
                        color = AppTextPrimary,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        fontWeight = FontWeight.Medium
                    )
                }
                // The unexpected-item label depends on entity being null, not on status. The bar
                // color and the icon are chosen by status.
                if (item.entity == null) {
                    Text(
                        text = stringResource(R.string.scan_counting_unexpected_item),
                        style = MaterialTheme.typography.bodySmall,
                        color = ColorUnexpected,
                        fontWeight = FontWeight.Medium
                    )
                }
                // The sequence is shown with a hash prefix, so sequence 12 reads "#12".
                item.entity?.let { entity ->
                    Text(text = "#${entity.sequence}", style = MaterialTheme.typography.labelSmall, color = AppTextSecondary)
                }
            }
            Spacer(Modifier.width(8.dp))
            // The icon uses the same status mapping as the bar: a check for found, an empty circle
            // for pending and a warning for unexpected.
            Icon(
                when (item.status) {
                    ItemScanStatus.FOUND -> Icons.Default.CheckCircle
                    ItemScanStatus.PENDING -> Icons.Default.RadioButtonUnchecked
                    ItemScanStatus.UNEXPECTED -> Icons.Default.Warning
                },
                contentDescription = null,
                tint = statusColor,
                modifier = Modifier.size(24.dp)
            )
        }
    }
}

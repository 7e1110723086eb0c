/*
 * Renders the area-scanning workflow in Compose. ScanAreaScreen builds a ScanAreaViewModel keyed
 * by location and area, collects its uiState and sends every button, trigger and dialog action
 * back to that view model. State flows one way: the view model publishes ScanAreaUiState, and the
 * composables read flags such as isScanning, isTransmitted and currentSessionId to enable or hide
 * controls. User actions call view-model methods, which change those flags. The restart, finalize,
 * send and error dialogs follow flags the view model sets and clears, while the stop-on-exit
 * dialog is local UI state; AreaControlPanel, AreaStatusChips and AreaItemCard only render what
 * they are given.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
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
import androidx.compose.runtime.rememberUpdatedState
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
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.ui.components.AppScreenScaffold
import com.cymezo.iscollector_rfid.ui.components.AppSurfaceCard
import com.cymezo.iscollector_rfid.ui.components.GradientScreenContainer
import com.cymezo.iscollector_rfid.ui.components.RfidTriggerEffect
import com.cymezo.iscollector_rfid.ui.state.AreaItemUiModel
import com.cymezo.iscollector_rfid.ui.state.ItemScanStatus
import com.cymezo.iscollector_rfid.ui.state.ScanAreaUiState
import com.cymezo.iscollector_rfid.ui.theme.AppPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary
import com.cymezo.iscollector_rfid.ui.viewmodel.ScanAreaViewModel
import com.cymezo.iscollector_rfid.ui.viewmodel.ScanAreaViewModelFactory

/**
 * Status palette: ColorFound marks FOUND tags, tints the finalize dialog icon and colors the
 * FINALIZE button once finalized. ColorPending marks PENDING tags, and ColorUnexpected marks
 * UNEXPECTED tags and the unknown-item label in AreaItemCard.
 */
internal val ColorFound = Color(0xFF2E7D32)
internal val ColorPending = Color(0xFFC62828)
internal val ColorUnexpected = Color(0xFFE65100)

/**
 * Main scanning screen for an area.
 *
 * Leaving the screen while a scan is running asks for confirmation first.
 */
@Composable
fun ScanAreaScreen(
    locationId: Int,
    areaNumber: Int,
    areaName: String,
    onBackClick: () -> Unit
) {
    val context = LocalContext.current
    // Both helpers are remembered, so recompositions reuse one instance of each. Both get the
    // application context, so they hold no reference to the current activity.
    val database = remember { AppDatabase.getInstance(context.applicationContext) }
    val deviceInfoProvider = remember { DeviceInfoProvider(context.applicationContext) }
    // The key gives each location and area pair its own ViewModel in the store; for locationId 5
    // and areaNumber 3 it is "scan_area_5_3". areaName is not part of the key, so the same pair
    // opened with a different name reuses the existing instance.
    val key = "scan_area_${locationId}_${areaNumber}"
    // A new factory is built on every recomposition, but viewModel only calls it when no instance
    // exists yet for the key, so these arguments take effect only on first creation.
    val factory = ScanAreaViewModelFactory(
        idInventory = locationId,
        idArea = areaNumber,
        areaName = areaName,
        database = database,
        deviceInfoProvider = deviceInfoProvider,
        appContext = context.applicationContext
    )
    val viewModel: ScanAreaViewModel = viewModel(key = key, factory = factory)
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and reads
    // the latest state again when the screen returns to the foreground.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Held with remember rather than rememberSaveable, so an open stop dialog is not kept across a
    // configuration change.
    var showStopDialog by remember { mutableStateOf(false) }

    // Keyed on Unit, so initialize runs once when the screen enters composition, not on each
    // recomposition; it runs again if the screen leaves composition and comes back.
    LaunchedEffect(Unit) { viewModel.initialize(context) }

    // Intercepts system back only while scanning. When idle, the event falls through to outer
    // handlers instead of reaching onBackClick here.
    BackHandler(enabled = uiState.isScanning) { showStopDialog = true }

    // The hardware trigger starts a scan on press and stops it on release, and it is enabled
    // whenever the start button is; suspendWhenPaused is passed as the negation of isTransmitted.
    RfidTriggerEffect(
        enabled = uiState.isScanning || !uiState.isTransmitted,
        suspendWhenPaused = !uiState.isTransmitted,
        onTrigger = { if (!uiState.isScanning) viewModel.startScan() },
        onRelease = { if (uiState.isScanning) viewModel.stopScan() }
    )

    // ifBlank falls back for empty or whitespace-only names: with areaName "" and areaNumber 3,
    // the title is scan_area_title formatted with 3.
    val headerTitle = areaName.ifBlank { stringResource(R.string.scan_area_title, areaNumber) }

    // The toolbar back button mirrors the BackHandler: while scanning it opens the stop dialog,
    // otherwise it leaves at once.
    AppScreenScaffold(
        title = headerTitle,
        onBackClick = {
            if (uiState.isScanning) showStopDialog = true else onBackClick()
        }
    ) { paddingValues ->
        GradientScreenContainer(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize(),
            false
        ) {
            // ScanAreaContent receives the whole view model, so list and panel actions inside it
            // go straight to the same instance.
            ScanAreaContent(uiState = uiState, viewModel = viewModel)
        }
    }

    // Confirming closes the dialog, stops the scan and only then calls onBackClick, so the reader
    // is stopped before the screen is left. Cancelling or dismissing only closes the dialog, and
    // scanning continues.
    if (showStopDialog) {
        AlertDialog(
            onDismissRequest = { showStopDialog = false },
            title = { Text(stringResource(R.string.scan_area_stop_title)) },
            text = { Text(stringResource(R.string.scan_area_stop_message)) },
            confirmButton = {
                TextButton(onClick = {
                    showStopDialog = false
                    viewModel.stopScan()
                    onBackClick()
                }) { Text(stringResource(R.string.btn_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { showStopDialog = false }) {
                    Text(stringResource(R.string.btn_cancel))
                }
            }
        )
    }

    // The confirmation dialogs below are shown only from view-model flags. Confirm, cancel and
    // outside-dismiss must all go through the view model for the flag to clear, because the screen
    // never hides them itself.
    if (uiState.showRestartConfirm) {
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

    // Confirming calls confirmFinalize; cancelling or dismissing calls dismissFinalizeConfirm,
    // which clears showFinalizeConfirm.
    if (uiState.showFinalizeConfirm) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissFinalizeConfirm() },
            icon = { Icon(Icons.Default.CheckCircle, contentDescription = null, tint = ColorFound) },
            title = { Text(stringResource(R.string.scan_finalize_title)) },
            text = { Text(stringResource(R.string.scan_finalize_message)) },
            confirmButton = {
                TextButton(onClick = { viewModel.confirmFinalize() }) {
                    Text(stringResource(R.string.btn_confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.dismissFinalizeConfirm() }) {
                    Text(stringResource(R.string.btn_cancel))
                }
            }
        )
    }

    // Confirming calls confirmSendWithFinalize, a different entry point from the confirmFinalize
    // used by the finalize dialog above.
    if (uiState.showSendConfirm) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissSendConfirm() },
            icon = { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = null, tint = MaterialTheme.colorScheme.primary) },
            title = { Text(stringResource(R.string.scan_send_title)) },
            text = { Text(stringResource(R.string.scan_send_message)) },
            confirmButton = {
                TextButton(onClick = { viewModel.confirmSendWithFinalize() }) {
                    Text(stringResource(R.string.btn_confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.dismissSendConfirm() }) {
                    Text(stringResource(R.string.btn_cancel))
                }
            }
        )
    }

    // Shown whenever errorMessage is non-null, with the message text as the body. Dismissing and
    // confirming both call clearError, which is what removes the dialog.
    uiState.errorMessage?.let { error ->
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
 * Status chips: FINALIZED (green) and SENT (blue).
 */
@Composable
fun AreaStatusChips(isFinalized: Boolean, isSent: Boolean) {
    // Chips wrap their text and sit side by side with 8dp between them. With both flags false, the
    // row has no children and takes no height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Each chip is checked on its own, so an area that is both finalized and sent shows both
        // chips, finalized first.
        if (isFinalized) {
            Surface(
                modifier = Modifier.wrapContentWidth(),
                shape = RoundedCornerShape(20.dp),
                color = Color(0xFFE8F5E9)
            ) {
                Text(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                    text = stringResource(R.string.scan_chip_finalized),
                    color = ColorFound,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
        if (isSent) {
            Surface(
                modifier = Modifier.wrapContentWidth(),
                shape = RoundedCornerShape(20.dp),
                color = Color(0xFFE3F2FD)
            ) {
                Text(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                    text = stringResource(R.string.scan_chip_sent),
                    color = Color(0xFF004D40),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}

/**
 * Control panel: wide START/STOP button + row of RESTART | FINALIZE | SEND.
 */
@Composable
fun AreaControlPanel(
    uiState: ScanAreaUiState,
    onStart: () -> Unit,
    onStop: () -> Unit,
    onRestart: () -> Unit,
    onFinalize: () -> Unit,
    onSend: () -> Unit
) {
    // The card holds the wide scan toggle on top and a row of three equal-weight buttons below it.
    AppSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // One button toggles: while scanning it calls onStop and takes the error color,
            // otherwise it calls onStart. It stays enabled whenever scanning, so a running scan
            // can always be stopped. When idle it is disabled once isTransmitted is true; for
            // example, isScanning=false and isTransmitted=true gives enabled=false.
            Button(
                onClick = if (uiState.isScanning) onStop else onStart,
                modifier = Modifier.fillMaxWidth(),
                enabled = uiState.isScanning || !uiState.isTransmitted,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (uiState.isScanning) MaterialTheme.colorScheme.error else AppPrimary
                )
            ) {
                ScanButtonContent(uiState = uiState)
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // RESTART needs an idle reader, an existing session (currentSessionId not null)
                // and an area not yet transmitted.
                OutlinedButton(
                    onClick = onRestart,
                    modifier = Modifier.weight(1f),
                    enabled = !uiState.isScanning && uiState.currentSessionId != null && !uiState.isTransmitted,
                    shape = RoundedCornerShape(12.dp),
                    contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp)
                ) {
                    RestartButtonContent()
                }

                // FINALIZE is enabled only when idle, not finalized and not transmitted. Once
                // isFinalized is true, the button is disabled and its border switches to
                // ColorFound.
                OutlinedButton(
                    onClick = onFinalize,
                    modifier = Modifier.weight(1f),
                    enabled = !uiState.isScanning && !uiState.isFinalized && !uiState.isTransmitted,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = if (uiState.isFinalized) ColorFound else AppPrimary
                    ),
                    border = BorderStroke(
                        1.dp,
                        if (uiState.isFinalized) ColorFound else AppPrimary
                    ),
                    contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp)
                ) {
                    FinalizeButtonContent(uiState = uiState)
                }

                // SEND adds !isSending to the RESTART conditions, so a second send cannot start
                // while one is in progress. sentToServer only changes the container color and does
                // not disable the button.
                Button(
                    onClick = onSend,
                    modifier = Modifier.weight(1f),
                    enabled = !uiState.isScanning &&
                        !uiState.isSending &&
                        uiState.currentSessionId != null &&
                        !uiState.isTransmitted,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (uiState.sentToServer)
                            MaterialTheme.colorScheme.secondary else AppPrimary
                    ),
                    contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp)
                ) {
                    SendButtonContent(isSending = uiState.isSending)
                }
            }
        }
    }
}

/**
 * Shows a count above a small label, with the count drawn in the given color. The caller's
 * modifier is applied to the card, so it can be weighted inside a row.
 */
@Composable
internal fun CounterChip(label: String, count: Int, color: Color, modifier: Modifier = Modifier) {
    AppSurfaceCard(modifier = modifier) {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = count.toString(),
                color = color,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )
            Text(
                text = label,
                style = MaterialTheme.typography.labelSmall,
                color = AppTextSecondary
            )
        }
    }
}

/**
 * RFID tag card showing EPC, status bar and icon, entity description and sequence.
 */
@Composable
fun AreaItemCard(item: AreaItemUiModel) {
    // An exhaustive when over ItemScanStatus. The icon choice below is a second when over the same
    // enum, so a new status needs a branch in both.
    val statusColor = when (item.status) {
        ItemScanStatus.FOUND -> ColorFound
        ItemScanStatus.PENDING -> ColorPending
        ItemScanStatus.UNEXPECTED -> ColorUnexpected
    }

    AppSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Status color bar
            Box(
                modifier = Modifier
                    .width(4.dp)
                    .height(52.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(statusColor)
            )
            Spacer(Modifier.width(12.dp))

            // Weight 1 makes the text column take the space left after the bar and icon, so a long
            // EPC ends in an ellipsis instead of pushing the icon off the card.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.epc,
                    style = MaterialTheme.typography.labelMedium,
                    color = AppTextSecondary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The description appears only when the entity exists and its description is
                // non-null and not blank.
                item.entity?.description?.let { desc ->
                    if (desc.isNotBlank()) {
                        Text(
                            text = desc,
                            style = MaterialTheme.typography.bodyMedium,
                            color = AppTextPrimary,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
                // The unexpected label depends on entity being null, not on status, so any item
                // without an entity shows it whatever its status color.
                if (item.entity == null) {
                    Text(
                        text = stringResource(R.string.scan_counting_unexpected_item),
                        style = MaterialTheme.typography.bodySmall,
                        color = ColorUnexpected,
                        fontWeight = FontWeight.Medium
                    )
                }
                // The sequence is shown as "#" plus the number, for example "#12" for sequence 12,
                // and only for items with an entity.
                item.entity?.let { entity ->
                    Text(
                        text = "#${entity.sequence}",
                        style = MaterialTheme.typography.labelSmall,
                        color = AppTextSecondary
                    )
                }
            }

            Spacer(Modifier.width(8.dp))

            // Status icon
            Icon(
                when (item.status) {
                    // The icon uses the same status mapping as the side bar and is tinted with
                    // statusColor, so bar and icon always agree.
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

/**
 * The screen's body: read count, counters, control panel and status chips, then one card per item.
 * The list items read the state through a State, so they recompose when it changes.
 */
@Composable
fun ScanAreaContent(uiState: ScanAreaUiState, viewModel: ScanAreaViewModel) {
    val state = rememberUpdatedState(uiState)
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        if (!uiState.isCompatibleDevice) {
            item(key = "unsupported") {
                Text(stringResource(R.string.device_not_supported_message), color = ColorPending)
            }
        }
        item(key = "status") { ScanAreaItemWifiStatus(state) }
        item(key = "counters") { ScanAreaItemCounters(state) }
        item(key = "controls") { ScanAreaItemControls(viewModel, state) }
        item(key = "chips") { AreaStatusChips(isFinalized = uiState.isFinalized, isSent = uiState.isTransmitted) }
        if (uiState.isLoadingItems) {
            item(key = "loading") { LoadingItem() }
        }
        items(uiState.items) { item -> AreaItemCard(item) }
    }
}

/** START or STOP, following isScanning. */
@Composable
fun RowScope.ScanButtonContent(uiState: ScanAreaUiState) {
    Icon(if (uiState.isScanning) Icons.Default.Stop else Icons.Default.PlayArrow, contentDescription = null)
    Spacer(Modifier.width(6.dp))
    Text(stringResource(if (uiState.isScanning) R.string.scan_button_stop else R.string.scan_button_start))
}

@Composable
fun RowScope.RestartButtonContent() {
    Icon(Icons.Default.History, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(4.dp))
    Text(stringResource(R.string.scan_button_restart), maxLines = 1)
}

/** FINALIZE, or FINALIZED once the area is finalized. */
@Composable
fun RowScope.FinalizeButtonContent(uiState: ScanAreaUiState) {
    Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(4.dp))
    Text(
        stringResource(if (uiState.isFinalized) R.string.scan_chip_finalized else R.string.scan_button_finalize),
        maxLines = 1
    )
}

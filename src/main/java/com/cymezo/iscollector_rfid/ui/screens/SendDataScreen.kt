/*
 * Lists the recorded RFID read sessions and lets the user rename, inspect, send and delete each
 * one. SendDataScreen builds the data-layer objects, gets SendDataViewModel and collects its
 * uiState. Every card action goes to a view-model method, except the delete confirmation, which is
 * kept locally in sessionToDelete. Which dialog shows depends on uiState: showSendConfirmSessionId
 * opens the send prompt, sendError opens the error and selectedSessionId opens the tag list.
 * SessionCard and SessionDetailDialog hold no data state of their own and only draw what they are
 * given, TagRow draws one tag, and the format helpers turn epoch milliseconds into text.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AssignmentTurnedIn
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.DocumentScanner
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.SessionDataStore
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.local.db.UhfSessionSummary
import com.cymezo.iscollector_rfid.data.local.db.UhfTagReadWithDescription
import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository
import com.cymezo.iscollector_rfid.ui.components.AppScreenScaffold
import com.cymezo.iscollector_rfid.ui.components.AppSurfaceCard
import com.cymezo.iscollector_rfid.ui.components.GradientScreenContainer
import com.cymezo.iscollector_rfid.ui.theme.AppPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary
import com.cymezo.iscollector_rfid.ui.viewmodel.SendDataViewModel
import com.cymezo.iscollector_rfid.ui.viewmodel.SendDataViewModelFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Shared by every composable here. The pattern gives day/month/two-digit year plus hour:minute in
 * the device's default time zone; it is used for session start times.
 */
private val dateFormat = SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault())
/**
 * Time of day only, with seconds, as in "14:07:09". It is used for a tag's first-read time inside
 * a session's detail list, where the session header already gives the date.
 */
private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

/**
 * Send Data screen.
 *
 * Builds its dependencies (database, provider, repository, factory, viewModel) with [remember]
 * and shows the recorded sessions together with the send, error, detail and delete dialogs.
 */
@Composable
fun SendDataScreen(onBack: () -> Unit = {}) {
    // ── Dependencies built at composition root ────────────────────────────────────
    val context = LocalContext.current
    // remember with no keys keeps a single instance across recompositions. Each object gets
    // applicationContext rather than the Activity context, so it holds no reference to the
    // screen's Activity.
    val database = remember { AppDatabase.getInstance(context.applicationContext) }
    val deviceInfoProvider = remember { DeviceInfoProvider(context.applicationContext) }
    val sessionDataStore = remember { SessionDataStore(context.applicationContext) }
    // The repository is built once from the three objects above plus the application context, and
    // is then handed to the view model factory.
    val repository = remember {
        IsCollectorRepository(
            deviceInfoProvider,
            context.applicationContext,
            sessionDataStore,
            database
        )
    }
    // The factory is recreated on every recomposition, but viewModel() returns the instance
    // already stored for this owner. The factory is therefore only used when the view model is
    // first created.
    val factory = SendDataViewModelFactory(database, repository)
    val viewModel: SendDataViewModel = viewModel(factory = factory)
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED. Every
    // read of uiState below subscribes this composable, so any state change recomposes the list
    // and the dialogs.
    val uiStateState = viewModel.uiState.collectAsStateWithLifecycle()
    val uiState by uiStateState

    // ── Session delete confirmation state ─────────────────────────────────────────
    val sessionToDeleteState = rememberSaveable { mutableStateOf<Long?>(null) }
    var sessionToDelete by sessionToDeleteState

    // ── Layout ────────────────────────────────────────────────────────────────────

    AppScreenScaffold(
        stringResource(R.string.send_data),
        onBack
    ) { padding ->
        GradientScreenContainer(
            Modifier
                .padding(padding)
                .fillMaxSize(),
            false
        ) {
            // The list fills the space left by the scaffold padding: a loading or empty placeholder
            // until sessions arrive, then the count and one card per session.
            SendDataContent(uiStateState, viewModel, sessionToDeleteState)
        }
    }

    // ── Send confirmation dialog ──────────────────────────────────────────────────
    if (uiState.showSendConfirmSessionId != null) {
        // The dialog is shown while showSendConfirmSessionId is non-null. confirmSendWithFinalize
        // takes no id, so the view model works on the id it stored in sendSession. Tapping outside
        // and Cancel both call dismissSendConfirm.
        AlertDialog(
            onDismissRequest = { viewModel.dismissSendConfirm() },
            icon = { Icon(Icons.Default.CloudUpload, contentDescription = null) },
            title = { Text(stringResource(R.string.send_data_confirm_title)) },
            text = { Text(stringResource(R.string.send_data_confirm_message)) },
            confirmButton = {
                TextButton(onClick = { viewModel.confirmSendWithFinalize() }) {
                    // Confirming starts the send; the card for that session then shows a spinner
                    // while sendingSessionId matches it.
                    Text(stringResource(R.string.send_data_confirm_send))
                }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.dismissSendConfirm() }) {
                    Text(stringResource(R.string.send_data_confirm_cancel))
                }
            }
        )
    }

    // ── Error dialog ──────────────────────────────────────────────────────────────
    uiState.sendError?.let { errorMsg ->
        AlertDialog(
            onDismissRequest = { viewModel.clearSendError() },
            icon = {
                Icon(
                    Icons.Default.Error,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.error
                )
            },
            title = { Text(stringResource(R.string.send_error_title)) },
            text = { Text(errorMsg) },
            confirmButton = {
                TextButton(onClick = { viewModel.clearSendError() }) {
                    // OK and outside taps both go through clearSendError. The dialog is redrawn on
                    // every recomposition until sendError becomes null.
                    Text(stringResource(R.string.send_error_ok))
                }
            }
        )
    }

    // ── Session tags dialog ───────────────────────────────────────────────────────
    if (uiState.selectedSessionId != null) {
        // The !! relies on the null check just above. On delete, the id is copied into
        // sessionToDelete before the selection is cleared. The detail dialog then closes and the
        // delete confirmation opens for the same session.
        SessionDetailDialog(
            sessionId = uiState.selectedSessionId!!,
            sessions = uiState.sessions,
            tags = uiState.selectedSessionTags,
            isLoading = uiState.isLoadingTags,
            onDismiss = { viewModel.clearSelectedSession() },
            onDeleteClick = {
                sessionToDelete = uiState.selectedSessionId
                viewModel.clearSelectedSession()
            }
        )
    }

    // ── Session delete confirmation dialog ────────────────────────────────────────
    sessionToDelete?.let { idToDelete ->
        val session = uiState.sessions.find { it.sessionId == idToDelete }
        // This is true only when the session is found and has not been sent. If the id is no
        // longer in the list, session is null and the plain dialog shows with no warning.
        val isNotSent = session?.sentToServer == false
        
        // sessionToDelete is rememberSaveable, so a pending confirmation survives configuration
        // changes. Dismiss and Cancel only clear it. Confirm calls deleteSession and then clears
        // it, so the dialog closes at once instead of waiting for the list to update.
        AlertDialog(
            onDismissRequest = { sessionToDelete = null },
            // Warning icon only for sessions that were never sent
            icon = if (isNotSent) {
                {
                    // The icon lambda is passed only for unsent sessions; for sent ones the dialog
                    // gets null and draws no icon.
                    Icon(
                        Icons.Default.Warning,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.error
                    )
                }
            } else null,
            title = { Text(stringResource(R.string.send_data_delete_title)) },
            text = {
                Column {
                    // The red warning and its 8dp gap come before the normal delete message, and
                    // only for sessions that were never sent.
                    if (isNotSent) {
                        Text(
                            text = stringResource(R.string.send_data_delete_not_sent_warning),
                            color = MaterialTheme.colorScheme.error,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                    }
                    Text(stringResource(R.string.send_data_delete_message))
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.deleteSession(idToDelete)
                    sessionToDelete = null
                }) {
                    Text(stringResource(R.string.send_data_delete_confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = { sessionToDelete = null }) {
                    Text(stringResource(R.string.send_data_confirm_cancel))
                }
            }
        )
    }
}

/**
 * Draws one session card. It keeps no data state of its own; edit mode, the name being typed and
 * the sending flag all come from the screen. The header shows a sent or pending icon and the name
 * or name editor, then the start time, duration and type badge, then the tag count with the sent
 * status, and finally the View and Send buttons.
 */
@Composable
internal fun SessionCard(
    session: UhfSessionSummary,
    isEditingName: Boolean,
    editingNameValue: String,
    isSending: Boolean,
    onEditNameClick: () -> Unit,
    onNameChange: (String) -> Unit,
    onNameConfirm: () -> Unit,
    onNameCancel: () -> Unit,
    onViewClick: () -> Unit,
    onSendClick: () -> Unit,
    onDeleteClick: () -> Unit
) {
    // The controller can be null when no software keyboard is available, which is why every hide()
    // call uses ?. .
    val keyboardController = LocalSoftwareKeyboardController.current
    // The requester is remembered per card, so the same instance stays attached to the name field
    // across recompositions.
    val focusRequester = remember { FocusRequester() }

    AppSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
                    // Header: sent icon + name
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // Sent icon
                        Icon(
                            imageVector = if (session.sentToServer) Icons.Default.CheckCircle else Icons.Default.Schedule,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = if (session.sentToServer) MaterialTheme.colorScheme.primary
                                   else AppTextSecondary
                        )
                        Spacer(modifier = Modifier.width(8.dp))

                        // In edit mode the text field and OK button replace the name, edit and
                        // delete buttons. All three exits hide the keyboard first and then call
                        // back: the close icon cancels, while IME Done and OK both confirm.
                        if (isEditingName) {
                            OutlinedTextField(
                                value = editingNameValue,
                                onValueChange = onNameChange,
                                modifier = Modifier.weight(1f).focusRequester(focusRequester),
                                singleLine = true,
                                textStyle = MaterialTheme.typography.bodyMedium,
                                placeholder = { Text(stringResource(R.string.send_data_name_hint)) },
                                trailingIcon = {
                                    IconButton(onClick = {
                                        keyboardController?.hide()
                                        onNameCancel()
                                    }) {
                                        Icon(Icons.Default.Close, contentDescription = null)
                                    }
                                },
                                keyboardOptions = KeyboardOptions(
                                    imeAction = ImeAction.Done
                                ),
                                keyboardActions = KeyboardActions(
                                    onDone = {
                                        keyboardController?.hide()
                                        onNameConfirm()
                                    }
                                )
                            )
                            // The field takes the focus, and with it the keyboard, as it opens.
                            LaunchedEffect(Unit) { focusRequester.requestFocus() }
                            Spacer(modifier = Modifier.width(4.dp))
                            // OK does the same as IME Done, for users who don't use the keyboard
                            // action.
                            TextButton(onClick = { keyboardController?.hide(); onNameConfirm() }) {
                                Text(stringResource(R.string.ok), fontSize = 12.sp)
                            }
                        } else {
                            // Unnamed sessions fall back to their start date
                            val displayName = session.name?.takeIf { it.isNotBlank() }
                                ?: formatEpoch(session.startedAt)
                            // A name made only of spaces also falls back to the date, because
                            // takeIf uses isNotBlank. weight(1f) gives the name the width left
                            // after the fixed 32dp buttons, and long names are cut to one line
                            // with an ellipsis.
                            Text(
                                text = displayName,
                                style = MaterialTheme.typography.titleSmall,
                                color = AppTextPrimary,
                                fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.weight(1f),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                            // Emoji in Text stand in for icons. The 32dp size keeps both buttons
                            // compact beside the name.
                            IconButton(onClick = onEditNameClick, modifier = Modifier.size(32.dp)) {
                                Text("✏️", fontSize = 20.sp)
                            }
                            IconButton(onClick = onDeleteClick, modifier = Modifier.size(32.dp)) {
                                Text("🗑️", fontSize = 20.sp)
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    // Date and Duration
                    Text(
                        text = formatEpoch(session.startedAt),
                        style = MaterialTheme.typography.bodySmall,
                        color = AppTextSecondary
                    )
                    // Duration is shown only once endedAt is set. For example, start 0 and end
                    // 125000 shows "2m 5s" inside the duration string resource.
                    if (session.endedAt != null) {
                        Text(
                            text = stringResource(
                                R.string.send_data_session_duration,
                                formatDuration(session.startedAt, session.endedAt)
                            ),
                            style = MaterialTheme.typography.bodySmall,
                            color = AppTextSecondary
                        )
                    }

                    // Type-specific badge
                    when (session.type) {
                        "CHECK" -> {
                            // CHECK sessions show their idCheckCounting, or 0 when it is null.
                            Spacer(modifier = Modifier.height(3.dp))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.AssignmentTurnedIn, null, modifier = Modifier.size(12.dp), tint = AppPrimary)
                                Spacer(modifier = Modifier.width(4.dp))
                                Text(
                                    text = stringResource(R.string.send_data_check_label, session.idCheckCounting ?: 0),
                                    style = MaterialTheme.typography.labelSmall,
                                    color = AppPrimary,
                                    fontWeight = FontWeight.SemiBold
                                )
                            }
                        }
                        "INVENTORY" -> {
                            Spacer(modifier = Modifier.height(3.dp))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.Inventory2, null, modifier = Modifier.size(12.dp), tint = AppPrimary)
                                Spacer(modifier = Modifier.width(4.dp))
                                // idArea is preferred, then idInventory, then 0. For example,
                                // idArea null and idInventory 7 shows 7.
                                Text(
                                    text = stringResource(
                                        R.string.send_data_inventory_label,
                                        session.idArea ?: session.idInventory ?: 0
                                    ),
                                    style = MaterialTheme.typography.labelSmall,
                                    color = AppPrimary,
                                    fontWeight = FontWeight.SemiBold
                                )
                            }
                        }
                        else -> {
                            // Every other type, null included, gets the free-scan label in the
                            // secondary colour.
                            Spacer(modifier = Modifier.height(3.dp))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.DocumentScanner, null, modifier = Modifier.size(12.dp), tint = AppTextSecondary)
                                Spacer(modifier = Modifier.width(4.dp))
                                Text(
                                    text = stringResource(R.string.send_data_free_scan_label),
                                    style = MaterialTheme.typography.labelSmall,
                                    color = AppTextSecondary
                                )
                            }
                        }
                    }

                Spacer(modifier = Modifier.height(10.dp))
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                Spacer(modifier = Modifier.height(10.dp))

                // Tags info and Status
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The count comes from the session summary, not from the tag list that is
                    // loaded only for the detail dialog.
                    Text(
                        text = stringResource(R.string.send_data_tag_count, session.tagCount),
                        style = MaterialTheme.typography.titleMedium,
                        color = AppTextPrimary,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    
                    // The status label matches the header icon: primary colour for sent, secondary
                    // for not sent.
                    if (session.sentToServer) {
                        Text(
                            text = stringResource(R.string.send_data_sent_label),
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.primary
                        )
                    } else {
                        Text(
                            text = stringResource(R.string.send_data_not_sent_label),
                            style = MaterialTheme.typography.labelSmall,
                            color = AppTextSecondary
                        )
                    }
                }

                // Action Row
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // View only calls back; the row calls loadTagsForSession, which causes the
                    // detail dialog to appear.
                    OutlinedButton(
                        onClick = onViewClick,
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(12.dp)
                    ) {
                        Text(
                            text = stringResource(R.string.send_data_view_tags),
                            fontSize = 12.sp,
                            maxLines = 1
                        )
                    }
                    // Send is enabled only while this session is not sending and not already sent,
                    // so a sent session cannot be sent again from its card. During a send the
                    // spinner takes the label's place in a button of the same weight.
                    Button(
                        onClick = onSendClick,
                        modifier = Modifier.weight(1f),
                        enabled = !isSending && !session.sentToServer,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = AppPrimary)
                    ) {
                        if (isSending) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                strokeWidth = 2.dp,
                                color = MaterialTheme.colorScheme.onPrimary
                            )
                        } else {
                            Text(
                                text = stringResource(R.string.send_data_send_to_server),
                                fontSize = 12.sp,
                                maxLines = 1
                            )
                        }
                    }
                }
            }
        }
    }

/**
 * Full-size dialog listing a session's tags. The session is looked up by id in the list passed in,
 * only for the header name and start time. An unnamed or blank-named session is shown as "Session"
 * plus its id. The tag table below shows a spinner while loading, an empty message when there are
 * no tags, or the rows.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SessionDetailDialog(
    sessionId: Long,
    sessions: List<UhfSessionSummary>,
    tags: List<UhfTagReadWithDescription>,
    isLoading: Boolean,
    onDismiss: () -> Unit,
    onDeleteClick: () -> Unit
) {
    val session = sessions.find { it.sessionId == sessionId }
    
    // usePlatformDefaultWidth = false lets the Surface below take 95% of the width and 85% of the
    // height, instead of the narrower platform dialog width.
    BasicAlertDialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth(0.95f)
                .fillMaxHeight(0.85f),
            shape = RoundedCornerShape(24.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 6.dp
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Detail Header
                val displayName = session?.name?.takeIf { it.isNotBlank() } ?: "Session ${session?.sessionId}"
                Text(
                    text = "$displayName - ${formatEpoch(session?.startedAt ?: 0L)}",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = AppTextPrimary
                )

                HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)

                // Table Title
                Text(
                    text = "${stringResource(R.string.send_data_tag_count_header)}: ${tags.size}",
                    style = MaterialTheme.typography.titleSmall,
                    color = AppTextPrimary,
                    fontWeight = FontWeight.SemiBold
                )

                // Table Content
                Box(
                    modifier = Modifier.weight(1f).fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(12.dp))
                        .padding(4.dp)
                ) {
                    // Loading is checked first, so the spinner shows even while tags is still
                    // empty. The empty message appears only after loading has finished.
                    when {
                        isLoading -> {
                            Box(Modifier.fillMaxSize(), Alignment.Center) {
                                CircularProgressIndicator(modifier = Modifier.size(40.dp), strokeWidth = 3.dp)
                            }
                        }
                        tags.isEmpty() -> {
                            Box(Modifier.fillMaxSize(), Alignment.Center) {
                                Text(stringResource(R.string.send_data_empty_list), style = MaterialTheme.typography.bodyMedium, color = AppTextSecondary)
                            }
                        }
                        else -> {
                            // The header widths of 52dp and 64dp match TagRow's RSSI and time
                            // columns so the columns line up; EPC takes the remaining width
                            // through weight.
                            Column(Modifier.fillMaxSize()) {
                                // Header Row
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text("EPC", modifier = Modifier.weight(1f), style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
                                    Text(stringResource(R.string.send_data_tag_rssi), modifier = Modifier.width(52.dp), style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
                                    Text(stringResource(R.string.send_data_first_read_at), modifier = Modifier.width(64.dp), style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
                                }
                                HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))

                                // The index from itemsIndexed is ignored and no key is given, so
                                // rows are tracked by position. Each row is followed by a faint
                                // divider.
                                LazyColumn(Modifier.fillMaxSize()) {
                                    itemsIndexed(tags) { _, tag ->
                                        SessionTagItem(tag)
                                    }
                                }
                            }
                        }
                    }
                }

                // Footer Row (Delete + Close)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Delete on the far left
                    IconButton(
                        onClick = onDeleteClick,
                        colors = androidx.compose.material3.IconButtonDefaults.iconButtonColors(
                            contentColor = MaterialTheme.colorScheme.error
                        )
                    ) {
                        // Delete only calls back. The screen then closes this dialog and opens the
                        // delete confirmation for the same session.
                        Text("🗑️", fontSize = 24.sp)
                    }

                    // Close button
                    Button(
                        onClick = onDismiss,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = AppPrimary),
                        contentPadding = PaddingValues(horizontal = 24.dp, vertical = 8.dp)
                    ) {
                        Text(stringResource(R.string.close), fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
    }
}

/**
 * Draws one tag: the EPC, cut to one line, beside the maximum RSSI ("-" when null) and the
 * first-read time. The description lines follow only when description is non-blank, and extraInfo1
 * and extraInfo2 appear only in that case and only when each is itself non-blank.
 */
@Composable
internal fun TagRow(tag: UhfTagReadWithDescription) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = tag.epc,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Medium,
                color = AppTextPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = tag.rssiMax ?: "-",
                modifier = Modifier.width(52.dp),
                style = MaterialTheme.typography.labelSmall,
                color = AppTextSecondary
            )
            Text(
                text = formatTime(tag.firstReadAt),
                modifier = Modifier.width(64.dp),
                style = MaterialTheme.typography.labelSmall,
                color = AppTextSecondary
            )
        }
        if (!tag.description.isNullOrBlank()) {
            Spacer(modifier = Modifier.height(2.dp))
            Text(
                text = tag.description,
                style = MaterialTheme.typography.bodySmall,
                color = AppTextSecondary,
                fontWeight = FontWeight.Medium
            )
            if (!tag.extraInfo1.isNullOrBlank()) {
                Text(
                    text = tag.extraInfo1,
                    style = MaterialTheme.typography.labelSmall,
                    color = AppTextSecondary
                )
            }
            if (!tag.extraInfo2.isNullOrBlank()) {
                Text(
                    text = tag.extraInfo2,
                    style = MaterialTheme.typography.labelSmall,
                    color = AppTextSecondary
                )
            }
        }
    }
}

/**
 * Formats epoch milliseconds with dateFormat in the device's default time zone; the detail header
 * passes 0L when the session isn't found.
 */
private fun formatEpoch(epoch: Long): String = dateFormat.format(Date(epoch))

/**
 * Formats epoch milliseconds with timeFormat; used only for a tag's firstReadAt.
 */
private fun formatTime(epoch: Long): String = timeFormat.format(Date(epoch))

/**
 * Splits the gap into whole minutes and leftover seconds, with no hour unit. For example, 125000
 * ms gives 2 minutes and 125 % 60 = 5 seconds, so "2m 5s". 45000 ms gives "45s", and 3725000 ms
 * gives "62m 5s".
 */
private fun formatDuration(start: Long, end: Long): String {
    val diff = end - start
    val minutes = TimeUnit.MILLISECONDS.toMinutes(diff)
    val seconds = TimeUnit.MILLISECONDS.toSeconds(diff) % 60
    return if (minutes > 0) "${minutes}m ${seconds}s" else "${seconds}s"
}

/*
 * Renders the session list from the observed UI state as one of three cases: a loading
 * placeholder, an empty placeholder, or a count header followed by one card per session and a
 * trailing spacer. A card's View button asks the view model to load that session's tags. Delete
 * only writes the session id into the shared sessionToDelete holder, so confirming and removing it
 * is left to whoever reads that holder.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.state.SendDataUiState
import com.cymezo.iscollector_rfid.ui.viewmodel.SendDataViewModel

/** Lista de sesiones de Envio de Dados. Orquesta los estados Loading/Empty/List via LazyColumn. */
@Composable
internal fun SendDataContent(
    uiState: State<SendDataUiState>,
    viewModel: SendDataViewModel,
    sessionToDelete: MutableState<Long?>
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Loading is checked first, so the loading placeholder shows while isLoadingSessions is
        // true even if sessions already has items.
        when {
            uiState.value.isLoadingSessions -> item(key = "loading") { SendDataLoadingContent() }
            uiState.value.sessions.isEmpty() -> item(key = "empty") { SendDataEmptySessionsContent() }
            else -> {
                item(key = "count") { SessionCountLabel(uiState)(this) }
                // Keys come from sessionId so each card keeps its identity when the list changes,
                // and LazyColumn fails on duplicate keys, so ids must be unique. The fixed keys
                // are strings, while sessionId values fit a Long? holder, so they cannot collide.
                items(
                    count = uiState.value.sessions.size,
                    key = { uiState.value.sessions[it].sessionId }
                ) { index ->
                    SessionItemContent(uiState.value.sessions, viewModel, sessionToDelete, uiState)(this, index)
                }
                // Adds 24dp of room after the last card, on top of the 12dp spacing between items.
                item(key = "bottom_spacer") { Spacer(Modifier.height(24.dp)) }
            }
        }
    }
}

/** Spinner shown in place of the list until the first session list arrives. */
@Composable
private fun SendDataLoadingContent() {
    Box(
        modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}

/** Message shown when no session has been recorded. */
@Composable
private fun SendDataEmptySessionsContent() {
    Text(
        text = stringResource(R.string.send_data_empty_sessions),
        modifier = Modifier.padding(vertical = 32.dp),
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

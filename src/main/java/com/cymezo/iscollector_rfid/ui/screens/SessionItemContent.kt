/*
 * Renders one session row of a lazy list. It looks up the session at the index, derives its
 * editing and sending flags from the shared UI state, and passes SessionCard callbacks that
 * forward to the view model. Deleting does not call the view model; it only writes the session id
 * into shared mutable state. SessionTagItem renders one tag row of a session's detail list,
 * followed by a divider.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.cymezo.iscollector_rfid.data.local.db.UhfSessionSummary
import com.cymezo.iscollector_rfid.data.local.db.UhfTagReadWithDescription
import com.cymezo.iscollector_rfid.ui.state.SendDataUiState
import com.cymezo.iscollector_rfid.ui.viewmodel.SendDataViewModel

internal class SessionItemContent(
    private val items: List<UhfSessionSummary>,
    private val viewModel: SendDataViewModel,
    private val sessionToDelete: MutableState<Long?>,
    private val uiState: State<SendDataUiState>
) {

    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int
    ) {

        val s = items[index]

        val uiSnapshot = uiState.value

        // The state holds a single editing id, so only one row is editable at a time; for example,
        // editingNameSessionId 7 makes only the row whose id is 7 editable.
        val isEditing = uiSnapshot.editingNameSessionId == s.sessionId

        // Rows that are not being edited get an empty value, so the shared edit text never appears
        // on another card.
        val editingValue = if (uiSnapshot.editingNameSessionId == s.sessionId) {
            uiSnapshot.editingNameValue
        } else {
            ""
        }

        val isSending = uiSnapshot.sendingSessionId == s.sessionId

        // The remember key includes s, so the lambda is rebuilt when this index holds a different
        // session.
        val onStartEditing = remember(viewModel, s) {
            {
                viewModel.startEditingName(
                    s.sessionId,
                    s.name,
                )
            }
        }

        // Method references need no row data, so they are keyed only on the view model.
        val onEditingNameChange = remember(viewModel) {
            viewModel::onEditingNameChange
        }

        val onConfirmRename = remember(viewModel) {
            viewModel::confirmRename
        }

        val onCancelEditing = remember(viewModel) {
            viewModel::cancelEditing
        }

        val onLoadTags = remember(viewModel, s) {
            {
                viewModel.loadTagsForSession(s.sessionId)
            }
        }

        val onSend = remember(viewModel, s) {
            {
                viewModel.sendSession(s.sessionId)
            }
        }

        // Marks the session for the delete confirmation.
        val onDelete = remember(sessionToDelete, s) {
            {
                sessionToDelete.value = s.sessionId
            }
        }

        SessionCard(
            s,
            isEditing,
            editingValue,
            isSending,
            onStartEditing,
            onEditingNameChange,
            onConfirmRename,
            onCancelEditing,
            onLoadTags,
            onSend,
            onDelete,
        )
    }
}

/** Fila de una etiqueta en el detalle de la sesion, seguida de un separador. */
@Composable
internal fun LazyItemScope.SessionTagItem(tag: UhfTagReadWithDescription) {
    TagRow(tag)
    // The divider uses outlineVariant at half alpha and follows every row, including the last one.
    HorizontalDivider(
        color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
    )
}

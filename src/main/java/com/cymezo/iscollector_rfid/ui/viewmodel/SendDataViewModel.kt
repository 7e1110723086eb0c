/*
 * Backs a screen that lists recorded reading sessions from the local database, shows one session's
 * tags, renames or deletes sessions, and uploads a session to the server. Every action replaces
 * the single SendDataUiState in the StateFlow with a modified copy, so the UI observes each change
 * as a new snapshot. Session summaries stream from the DAO for the ViewModel's lifetime, while tag
 * loads, renames, deletes and sends run on the IO dispatcher. Inventory sessions whose area is not
 * finalized are parked in showSendConfirmSessionId until confirmSendWithFinalize or
 * dismissSendConfirm, and every upload ends in executeSend.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.local.db.AreaFinalizadoDao
import com.cymezo.iscollector_rfid.data.local.db.AreaFinalizadoEntity
import com.cymezo.iscollector_rfid.data.local.db.InventorySectorDao
import com.cymezo.iscollector_rfid.data.local.db.UhfDao
import com.cymezo.iscollector_rfid.data.local.db.UhfSessionSummary
import com.cymezo.iscollector_rfid.data.model.response.SendCollectionResponse
import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository
import com.cymezo.iscollector_rfid.ui.state.SendDataUiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SendDataViewModel(
    private val database: AppDatabase,
    private val repository: IsCollectorRepository
) : ViewModel() {

    /**
     * The three DAOs are taken from the database once, at construction, and shared by all methods.
     */
    private val dao: UhfDao = database.uhfDao()
    private val areaDao: AreaFinalizadoDao = database.areaFinalizadoDao()
    private val sectorDao: InventorySectorDao = database.inventorySectorDao()

    private val _uiState = MutableStateFlow(SendDataUiState())
    val uiState: StateFlow<SendDataUiState> = _uiState.asStateFlow()

    init {
        // Collection lasts as long as viewModelScope, and each emission replaces the session list
        // and clears isLoadingSessions, so the first emission ends the initial loading state.
        dao.observeSessionSummaries()
            .onEach { sessions ->
                _uiState.value = _uiState.value.copy(sessions = sessions, isLoadingSessions = false)
            }
            .launchIn(viewModelScope)
    }

    fun loadTagsForSession(sessionId: Long) {
        // The old tags are cleared and the selection recorded before the query starts, so the
        // detail view shows an empty loading list rather than the previous session's tags.
        _uiState.value = _uiState.value.copy(
            isLoadingTags = true,
            selectedSessionTags = emptyList(),
            selectedSessionId = sessionId
        )
        viewModelScope.launch(Dispatchers.IO) {
            val tags = dao.getTagsForSession(sessionId)
            // A result that comes after another session was selected, or the selection cleared, is
            // dropped.
            _uiState.update {
                if (it.selectedSessionId == sessionId) it.copy(selectedSessionTags = tags, isLoadingTags = false) else it
            }
        }
    }

    fun clearSelectedSession() {
        _uiState.value = _uiState.value.copy(selectedSessionId = null, selectedSessionTags = emptyList())
    }

    fun startEditingName(sessionId: Long, currentName: String?) {
        _uiState.value = _uiState.value.copy(
            editingNameSessionId = sessionId,
            editingNameValue = currentName ?: ""
        )
    }

    fun onEditingNameChange(value: String) {
        _uiState.value = _uiState.value.copy(editingNameValue = value)
    }

    fun confirmRename() {
        // Returns without effect when no rename is in progress.
        val sessionId = _uiState.value.editingNameSessionId ?: return
        // Surrounding spaces are dropped, so "  Loja 1 " is stored as "Loja 1", and an all-blank
        // entry is stored as an empty string.
        val name = _uiState.value.editingNameValue.trim()
        // The editor closes before the write starts, and the list shows the new name only through
        // the observed summaries.
        _uiState.value = _uiState.value.copy(editingNameSessionId = null, editingNameValue = "")
        viewModelScope.launch(Dispatchers.IO) {
            dao.updateSessionName(sessionId, name)
        }
    }

    fun cancelEditing() {
        _uiState.value = _uiState.value.copy(editingNameSessionId = null, editingNameValue = "")
    }

    fun deleteSession(sessionId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            dao.deleteSession(sessionId)
            // If the deleted session was selected, clear the detail view
            if (_uiState.value.selectedSessionId == sessionId) {
                _uiState.value = _uiState.value.copy(selectedSessionId = null, selectedSessionTags = emptyList())
            }
        }
    }

    fun sendSession(sessionId: Long) {
        // Only one upload runs at a time: a call made while sendingSessionId is set is ignored, as
        // is an id not in the current session list.
        if (_uiState.value.sendingSessionId != null) return
        val session = _uiState.value.sessions.find { it.sessionId == sessionId } ?: return
        // Set on the caller's thread, so a second tap is ignored before the send starts.
        _uiState.value = _uiState.value.copy(sendingSessionId = sessionId)

        if (session.type == "INVENTORY") {
            // A null idArea is looked up as area 0.
            val areaId = session.idArea ?: 0
            viewModelScope.launch(Dispatchers.IO) {
                // Only a stored flag of "S" counts as finalized, so a missing area row or any
                // other value leads to the confirmation prompt.
                val areaFinalizado = areaDao.get(areaId)?.finalizado == "S"
                if (!areaFinalizado) {
                    // Area not finalized yet — ask for confirmation before sending
                    _uiState.value = _uiState.value.copy(sendingSessionId = null, showSendConfirmSessionId = sessionId)
                } else {
                    executeSend(sessionId, session)
                }
            }
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                executeSend(sessionId, session)
            }
        }
    }

    /** Confirms the pending send: finalizes the area, then sends the session. */
    fun confirmSendWithFinalize() {
        val sessionId = _uiState.value.showSendConfirmSessionId ?: return
        val session = _uiState.value.sessions.find { it.sessionId == sessionId } ?: return
        // Clearing the prompt before launching makes a second confirm find null and return, so the
        // session is not sent twice.
        _uiState.value = _uiState.value.copy(showSendConfirmSessionId = null)
        viewModelScope.launch(Dispatchers.IO) {
            // Finalize the area first, then send
            val areaId = session.idArea ?: 0
            // Only a positive area id is saved as finalized; with area 0 the session is still
            // sent, but no area row is written.
            if (areaId > 0) {
                areaDao.upsert(
                    AreaFinalizadoEntity(
                        idArea = areaId,
                        finalizado = "S",
                        trasmitido = "N"
                    )
                )
            }
            executeSend(sessionId, session)
        }
    }

    /** Cancels the pending send confirmation. */
    fun dismissSendConfirm() {
        _uiState.value = _uiState.value.copy(showSendConfirmSessionId = null)
    }

    private suspend fun executeSend(sessionId: Long, session: UhfSessionSummary) {
        // Setting sendingSessionId before the network call (sendSession has already set it, a
        // confirmed send has not) makes sendSession reject further sends until this call finishes
        // either way.
        _uiState.value = _uiState.value.copy(sendingSessionId = sessionId, sendError = null)

        val tags = dao.getTagsForSession(sessionId)
        // A null or blank name falls back to the formatted start date as the description.
        val description = session.name?.takeIf { it.isNotBlank() }
            ?: formatDisplayDate(session.startedAt)
        val beginDate = formatApiDate(session.startedAt)
        // A session without an end time reports its start time as both begin and end.
        val endDate = formatApiDate(session.endedAt ?: session.startedAt)

        // Inventory sessions use the area endpoint, with a null idInventory or idArea sent as 0,
        // while other sessions pass idCheckCounting unchanged.
        val result: Result<SendCollectionResponse> = if (session.type == "INVENTORY") {
            repository.sendCollectionArea(
                sessionId = sessionId,
                collectname = description,
                starteddate = beginDate,
                completeddate = endDate,
                idInventory = session.idInventory ?: 0,
                idArea = session.idArea ?: 0,
                tags = tags
            )
        } else {
            repository.sendCollection(
                sessionId = sessionId,
                collectname = description,
                starteddate = beginDate,
                completeddate = endDate,
                idCheckCounting = session.idCheckCounting,
                tags = tags
            )
        }

        result
            .onSuccess {
                // Mark the sent session
                dao.updateSentToServer(sessionId, true)
                // For inventory sessions, mark the area as sent (trasmitido='S')
                val idArea = session.idArea
                // For an inventory session with a positive area id, the area row is rewritten as
                // finalized and sent, and its sector is marked completed.
                if (session.type == "INVENTORY" && idArea != null && idArea > 0) {
                    areaDao.upsert(
                        AreaFinalizadoEntity(
                            idArea    = idArea,
                            finalizado = "S",
                            trasmitido = "S"
                        )
                    )
                    sectorDao.updateAreaCompleted(idArea, "S")
                }
                _uiState.value = _uiState.value.copy(sendingSessionId = null, sendError = null)
            }
            .onFailure { error ->
                _uiState.value = _uiState.value.copy(
                    sendingSessionId = null,
                    sendError = error.message
                )
            }
    }

    fun clearSendError() {
        _uiState.value = _uiState.value.copy(sendError = null)
    }

    /**
     * Marks a session as sent locally without any upload.
     */
    fun markAsSent(sessionId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            dao.updateSentToServer(sessionId, true)
        }
    }
}

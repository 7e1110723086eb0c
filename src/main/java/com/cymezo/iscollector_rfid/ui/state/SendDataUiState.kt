/*
 * Immutable screen state for browsing saved UHF sessions, viewing their tag reads, renaming them
 * and sending them, where each nullable session id marks which session an action targets.
 */
package com.cymezo.iscollector_rfid.ui.state

import com.cymezo.iscollector_rfid.data.local.db.UhfSessionSummary
import com.cymezo.iscollector_rfid.data.local.db.UhfTagReadWithDescription

/**
 * Defaults start with sessions loading and nothing selected, renamed, sending or awaiting
 * confirmation; a null id means no session is in that state.
 */
data class SendDataUiState(
    val isLoadingSessions: Boolean = true,
    val sessions: List<UhfSessionSummary> = emptyList(),
    val isLoadingTags: Boolean = false,
    val selectedSessionTags: List<UhfTagReadWithDescription> = emptyList(),
    val selectedSessionId: Long? = null,
    val editingNameSessionId: Long? = null,
    val editingNameValue: String = "",
    val sendingSessionId: Long? = null,
    val sendError: String? = null,
    val showSendConfirmSessionId: Long? = null
)

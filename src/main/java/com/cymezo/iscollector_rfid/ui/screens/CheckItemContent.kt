/*
 * Renders the check at a list index as a card, with its stats and sent flag taken from UI-state
 * maps keyed by counting id.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.cymezo.iscollector_rfid.data.local.db.CheckEntity
import com.cymezo.iscollector_rfid.ui.state.ChecksUiState

internal class CheckItemContent(
    private val items: List<Any>,
    private val onCheckClick: (Int) -> Unit,
    private val state: State<ChecksUiState>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The item at this index must be a CheckEntity, or the cast throws.
        val check = items[index] as CheckEntity
        val currentState = state.value
        val stats = currentState.statsMap[check.idCheckCounting]
        // A missing map entry counts as not sent.
        val sent = currentState.sentMap[check.idCheckCounting] == true
        // Keyed on both callback and check, so the same click object is reused until either
        // changes.
        val onClick = remember(onCheckClick, check) {
            CheckClickAction(onCheckClick, check)
        }
        CheckCard(
            check,
            stats,
            sent,
            onClick
        )
    }
}

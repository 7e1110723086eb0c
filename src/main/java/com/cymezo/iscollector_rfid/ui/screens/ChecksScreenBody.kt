/*
 * Builds the checks screen as one scrolling list: a header, then exactly one of a loading
 * indicator, an empty message, or a count followed by one row per check, and finally a bottom
 * spacer. Reading uiState.value during composition rebuilds the list whenever the state changes.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.cymezo.iscollector_rfid.data.local.db.CheckEntity
import com.cymezo.iscollector_rfid.ui.state.ChecksUiState
import com.cymezo.iscollector_rfid.ui.viewmodel.ChecksViewModel

internal class ChecksScreenBody(
    private val uiState: State<ChecksUiState>,
    private val viewModel: ChecksViewModel,
    private val onCheckClick: (Int) -> Unit
) {

    @Composable
    fun Content() {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item(key = "header") {
                ChecksHeaderItem(viewModel, uiState)(this)
            }

            when {
                // Loading is tested first, so any existing checks stay hidden while isLoadingLocal
                // is true.
                uiState.value.isLoadingLocal -> {
                    item(key = "loading") {
                        ChecksLoading()
                    }
                }

                uiState.value.checks.isEmpty() -> {
                    item(key = "empty") {
                        ChecksEmpty()
                    }
                }

                else -> {
                    item(key = "count") {
                        ChecksCountItem(uiState)(this)
                    }

                    // Reading the list once lets the key lambda and the row content index the same
                    // list.
                    val checks = uiState.value.checks
                    items(
                        count = checks.size,
                        key = ItemKeyAt({ (it as CheckEntity).idCheckCounting }, checks),
                        contentType = ItemContentTypeAt({ null }, checks)
                    ) { index ->
                        CheckItemContent(checks, onCheckClick, uiState)(this, index)
                    }
                }
            }

            // The spacer follows whichever branch ran, so it is always the last item.
            item(key = "bottom_spacer") {
                ChecksBottomSpacer()
            }
        }
    }
}

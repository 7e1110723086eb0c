/*
 * Lays out the identify-tag screen as one full-size, vertically scrolling lazy list of three items
 * spaced 16dp apart: a subtitle, the main content and a bottom spacer. Only the content item
 * receives the UI state, the view model and the context.
 */
package com.cymezo.iscollector_rfid.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cymezo.iscollector_rfid.ui.viewmodel.IdentifyTagViewModel
import com.cymezo.iscollector_rfid.ui.viewmodel.IdentifyUiState

internal class IdentifyTagScreenBody(
    private val uiState: State<IdentifyUiState>,
    private val viewModel: IdentifyTagViewModel,
    private val context: Context,
) {
    @Composable
    fun Content() {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The fixed string keys keep each item's identity across recompositions, and they must
            // stay distinct because LazyColumn rejects duplicate keys.
            item(key = "subtitle") { IdentifyTagScreenSubtitle() }
            item(key = "content") { IdentifyTagItemContent(uiState, viewModel, context) }
            item(key = "bottom_spacer") { IdentifyTagScreenBottomSpacer() }
        }
    }
}

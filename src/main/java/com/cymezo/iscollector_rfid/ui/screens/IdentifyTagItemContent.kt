/*
 * Reads the current identify state from a State holder and cross-fades to new content whenever it
 * changes. Each frame is drawn by IdentifyTagStateContent. Being a LazyItemScope extension, it is
 * meant to be one item of a lazy list.
 */
package com.cymezo.iscollector_rfid.ui.screens

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.cymezo.iscollector_rfid.ui.viewmodel.IdentifyTagViewModel
import com.cymezo.iscollector_rfid.ui.viewmodel.IdentifyUiState

/**
 * Alterna o conteudo com uma transicao suave (fade) conforme o estado da identificacao muda.
 */
@Composable
internal fun LazyItemScope.IdentifyTagItemContent(
    uiState: State<IdentifyUiState>,
    viewModel: IdentifyTagViewModel,
    context: Context
) {
    // Reading value here subscribes this composable, so each new state triggers recomposition.
    val state = uiState.value
    // During the fade, outgoing content keeps drawing its own earlier currentState, not the newest
    // one.
    AnimatedContent(
        targetState = state,
        transitionSpec = { fadeIn() togetherWith fadeOut() },
        label = "identify_state"
    ) { currentState ->
        IdentifyTagStateContent(currentState, viewModel, context)
    }
}

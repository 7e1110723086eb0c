/*
 * Wires the scan area's control panel to the view model: the panel gets the current state and
 * method references for start, pause, restart, finalize and send.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.cymezo.iscollector_rfid.ui.state.ScanAreaUiState
import com.cymezo.iscollector_rfid.ui.viewmodel.ScanAreaViewModel

/**
 * Panel de controles del área: iniciar, pausar, reiniciar, finalizar y enviar.
 */
@Composable
internal fun LazyItemScope.ScanAreaItemControls(
    viewModel: ScanAreaViewModel,
    uiState: State<ScanAreaUiState>
) {
    // Restart only opens a confirmation through showRestartConfirm, and pause maps to stopScan.
    AreaControlPanel(
        uiState       = uiState.value,
        onStart       = viewModel::startScan,
        onStop        = viewModel::stopScan,
        onRestart     = viewModel::showRestartConfirm,
        onFinalize    = viewModel::finalizeArea,
        onSend        = viewModel::requestSend
    )
}

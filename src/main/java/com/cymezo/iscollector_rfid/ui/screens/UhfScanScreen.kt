/*
 * The free UHF scan screen: builds its view model, starts the reader once it is shown, lays out
 * UhfScanScreenContent in the app frame, and shows the restart confirmation and error dialogs
 * that the view model's state asks for.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.ui.components.AppScreenScaffold
import com.cymezo.iscollector_rfid.ui.components.GradientScreenContainer
import com.cymezo.iscollector_rfid.ui.viewmodel.UhfScanViewModel
import com.cymezo.iscollector_rfid.ui.viewmodel.UhfScanViewModelFactory

@Composable
fun UhfScanScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The database, device info provider and view model are given the application context, which
    // outlives the Activity behind LocalContext.
    val appContext = context.applicationContext
    // The factory only runs when this screen's ViewModelStoreOwner has no UhfScanViewModel yet, so
    // recompositions and configuration changes get the existing instance instead of a new one.
    val viewModel: UhfScanViewModel = viewModel(
        factory = UhfScanViewModelFactory(AppDatabase.getInstance(appContext), DeviceInfoProvider(appContext), appContext)
    )
    // Collection pauses while the lifecycle is below STARTED, so state changes made in the
    // background show up when the screen returns.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()

    // Once per entry into composition: the support check, the tag collector and the reader SDK.
    LaunchedEffect(Unit) { viewModel.initialize(context) }

    AppScreenScaffold(stringResource(R.string.uhf_scan_title), onBack) { padding ->
        GradientScreenContainer(Modifier.padding(padding).fillMaxSize(), false) {
            // The State object itself is passed, so reads of its value happen inside the content,
            // and state changes recompose the content there.
            UhfScanScreenContent(uiState, viewModel)
        }
    }

    // Reading uiState.value here makes this function recompose on each state change. Restart and
    // error dialogs are independent checks, so both can be on screen at once.
    if (uiState.value.showRestartConfirm) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissRestartConfirm() },
            title = { Text(stringResource(R.string.scan_restart_title)) },
            text = { Text(stringResource(R.string.scan_restart_message)) },
            confirmButton = {
                TextButton(onClick = { viewModel.confirmRestart() }) { Text(stringResource(R.string.btn_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.dismissRestartConfirm() }) { Text(stringResource(R.string.btn_cancel)) }
            }
        )
    }

    // The dialog stays as long as errorMessage is non-null; tapping outside and the OK button both
    // call clearError.
    uiState.value.errorMessage?.let { error ->
        AlertDialog(
            onDismissRequest = { viewModel.clearError() },
            title = { Text(stringResource(R.string.dialog_title_error)) },
            text = { Text(error) },
            confirmButton = {
                TextButton(onClick = { viewModel.clearError() }) { Text(stringResource(R.string.ok)) }
            }
        )
    }
}

/*
 * Shows the tag locate screen inside the app scaffold, with the title and the back action. The
 * view model's flows are collected as State objects and passed, unread, to UhfLocateScreenContent.
 * The reader is initialized when the screen enters composition, and LocateDisposer stops locating
 * when it leaves.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel

import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.components.AppScreenScaffold
import com.cymezo.iscollector_rfid.ui.viewmodel.UhfLocateViewModel

@Composable
fun UhfLocateScreen(onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    val viewModel: UhfLocateViewModel = viewModel()
    val scrollState = rememberScrollState()

    LaunchedEffect(Unit) { viewModel.initialize(context) }
    DisposableEffect(Unit) { LocateDisposer(viewModel) }

    AppScreenScaffold(
        title = stringResource(R.string.uhf_locate_title),
        onBackClick = onNavigateBack
    ) { padding ->
        UhfLocateScreenContent(
            scrollState = scrollState,
            viewModel = viewModel,
            epc = viewModel.epc.collectAsState(),
            hasTriedSubmit = viewModel.hasTriedSubmit.collectAsState(),
            statusMessage = viewModel.statusMessage.collectAsState(),
            isCompatibleDevice = viewModel.isCompatibleDevice.collectAsState(),
            deviceCompatibilityMessage = viewModel.deviceCompatibilityMessage.collectAsState(),
            distanceProgress = viewModel.distanceProgress.collectAsState(),
            isInitialized = viewModel.isInitialized.collectAsState(),
            context = context,
            isLocating = viewModel.isLocating.collectAsState(),
            signalStrength = viewModel.signalStrength.collectAsState(),
            isSignalValid = viewModel.isSignalValid.collectAsState()
        ).invoke(padding)
    }
}

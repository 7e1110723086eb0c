/*
 * The product descriptions screen: the heading and the download card of DescriptionsScreenContent,
 * and the dialog that pages through the stored descriptions when the card asks for it.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.SessionDataStore
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository
import com.cymezo.iscollector_rfid.ui.components.AppScreenScaffold
import com.cymezo.iscollector_rfid.ui.components.GradientScreenContainer
import com.cymezo.iscollector_rfid.ui.viewmodel.DescriptionsViewModel
import com.cymezo.iscollector_rfid.ui.viewmodel.DescriptionsViewModelFactory

/**
 * Draws the descriptions screen and, while the shared flag is set, a dialog that lists the stored
 * descriptions. The flag starts false on each new composition, since it is not saved across
 * recreation.
 */
@Composable
fun DescriptionsScreen(onNavigateBack: () -> Unit) {
    val appContext = LocalContext.current.applicationContext
    // Remembered without keys, so the repository is built once, from the application context, for
    // as long as this call stays in the composition.
    val repository = remember {
        IsCollectorRepository(DeviceInfoProvider(appContext), appContext, SessionDataStore(appContext), AppDatabase.getInstance(appContext))
    }
    // A new factory object is passed on every recomposition, but viewModel() uses it only when no
    // view model exists yet for the current owner.
    val viewModel: DescriptionsViewModel = viewModel(factory = DescriptionsViewModelFactory(repository))
    // Kept as a State and handed down, so the content reads .value itself; collection pauses while
    // the lifecycle is below STARTED.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    // The content card sets this to true, and only the dialog below sets it back to false.
    val showListDialog = remember { mutableStateOf(false) }

    AppScreenScaffold(title = stringResource(R.string.descriptions_title), onBackClick = onNavigateBack) { padding ->
        GradientScreenContainer(
            modifier = Modifier.padding(padding).fillMaxSize(),
            includeVerticalPadding = true
        ) {
            // The trailing parentheses invoke the content object as soon as it is built.
            DescriptionsScreenContent(uiState, showListDialog, viewModel)()
        }
    }

    // Reading the flag here means the paging items are collected only while the dialog is shown.
    if (showListDialog.value) {
        // The list pages through Room as it scrolls; closing the dialog drops its paging items.
        val pagedItems = viewModel.pagedItems.collectAsLazyPagingItems()
        // A tap outside the dialog and the close button both clear the flag, which removes the
        // dialog.
        AlertDialog(
            onDismissRequest = { showListDialog.value = false },
            title = { Text(stringResource(R.string.descriptions_heading)) },
            text = {
                LazyColumn(
                    modifier = Modifier.heightIn(max = 420.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Rows are made by index up to the paging items' current count, and each row
                    // receives this item scope as receiver.
                    items(pagedItems.itemCount) { index -> DescriptionItemContent(pagedItems).invoke(this, index) }
                }
            },
            confirmButton = {
                TextButton(onClick = { showListDialog.value = false }) { Text(stringResource(R.string.close)) }
            }
        )
    }
}

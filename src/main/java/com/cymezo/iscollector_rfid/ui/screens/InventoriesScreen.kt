/*
 * The inventories list screen: builds its InventoriesViewModel, frames InventoriesContent in the
 * app's scaffold and shows the view model's errors in a dialog. The rows that content calls for
 * loading, emptiness and each inventory card are drawn here.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.ui.components.AppScreenScaffold
import com.cymezo.iscollector_rfid.ui.components.AppSurfaceCard
import com.cymezo.iscollector_rfid.ui.components.GradientScreenContainer
import com.cymezo.iscollector_rfid.ui.state.InventoryCardUiModel
import com.cymezo.iscollector_rfid.ui.theme.AppPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary
import com.cymezo.iscollector_rfid.ui.viewmodel.InventoriesViewModel
import com.cymezo.iscollector_rfid.ui.viewmodel.InventoriesViewModelFactory

@Composable
fun InventoriesScreen(
    onBack: () -> Unit,
    onInventoryClick: (Int) -> Unit
) {
    val context = LocalContext.current
    val database = remember { AppDatabase.getInstance(context.applicationContext) }
    val deviceInfoProvider = remember { DeviceInfoProvider(context.applicationContext) }
    val viewModel: InventoriesViewModel = viewModel(factory = InventoriesViewModelFactory(database, deviceInfoProvider))
    // InventoriesContent reads the State itself, so it is passed on as a State, not as its value.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()

    AppScreenScaffold(title = stringResource(R.string.inventories_title), onBackClick = onBack) { paddingValues ->
        GradientScreenContainer(modifier = Modifier.padding(paddingValues).fillMaxSize()) {
            InventoriesContent(uiState = uiState, viewModel = viewModel, onInventoryClick = onInventoryClick)
        }
    }

    uiState.value.errorMessage?.let { error ->
        AlertDialog(
            onDismissRequest = { viewModel.clearError() },
            title = { Text(stringResource(R.string.dialog_title_error)) },
            text = { Text(error) },
            confirmButton = {
                TextButton(onClick = { viewModel.clearError() }) { Text(stringResource(R.string.btn_confirm)) }
            }
        )
    }
}

/** Spinner row shown while the stored inventories are read. */
@Composable
internal fun LoadingRow() {
    Row(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        horizontalArrangement = Arrangement.Center
    ) {
        CircularProgressIndicator(color = AppPrimary)
    }
}

/** Hint shown when no inventory is stored yet. */
@Composable
internal fun EmptyInventoriesRow() {
    Text(
        text = stringResource(R.string.inventories_empty),
        style = MaterialTheme.typography.bodyMedium,
        color = AppTextSecondary,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 24.dp)
    )
}

/**
 * One inventory: description, date, item count, completed/total areas, and the found and
 * unexpected tallies; unexpected is left out when the inventory's read option is 2.
 */
@Composable
internal fun InventoryCard(item: InventoryCardUiModel, modifier: Modifier = Modifier, onClick: () -> Unit) {
    AppSurfaceCard(modifier = modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                text = item.description,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                color = AppTextPrimary
            )
            Text(text = item.dateInfo, style = MaterialTheme.typography.bodySmall, color = AppTextSecondary)
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.inventory_card_items, item.qtyItems), color = AppTextPrimary)
                Text(stringResource(R.string.inventory_card_areas, item.qtyAreasCompleted, item.qtyAreas), color = AppTextPrimary)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    "${stringResource(R.string.inventory_detail_found)}: ${item.found}",
                    color = ColorFound
                )
                if (item.idOptReadCode != 2) {
                    Text(
                        "${stringResource(R.string.inventory_detail_unexpected)}: ${item.unexpected}",
                        color = ColorUnexpected
                    )
                }
            }
        }
    }
}

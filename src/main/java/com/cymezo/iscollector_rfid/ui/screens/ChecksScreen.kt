/*
 * The checks list screen. ChecksScreen builds a ChecksViewModel, draws ChecksScreenBody inside the
 * app frame, recomputes the counting stats each time the screen comes back to the front (after a
 * counting, for example) and shows the view model's errors in a dialog. The rows the body calls
 * and nobody else draws (CheckCard, the refresh button label, loading, empty and bottom space) are
 * here too.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.local.db.CheckCountingStats
import com.cymezo.iscollector_rfid.data.local.db.CheckEntity
import com.cymezo.iscollector_rfid.ui.components.AppScreenScaffold
import com.cymezo.iscollector_rfid.ui.components.AppSurfaceCard
import com.cymezo.iscollector_rfid.ui.components.GradientScreenContainer
import com.cymezo.iscollector_rfid.ui.state.ChecksUiState
import com.cymezo.iscollector_rfid.ui.theme.AppPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppSuccess
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary
import com.cymezo.iscollector_rfid.ui.viewmodel.ChecksViewModel
import com.cymezo.iscollector_rfid.ui.viewmodel.ChecksViewModelFactory

/**
 * Lista de conferências. onCheckClick receives the idCheckCounting of the tapped card.
 */
@Composable
fun ChecksScreen(
    onBack: () -> Unit,
    onCheckClick: (Int) -> Unit
) {
    val context = LocalContext.current
    val database = remember { AppDatabase.getInstance(context.applicationContext) }
    val deviceInfoProvider = remember { DeviceInfoProvider(context.applicationContext) }
    val viewModel: ChecksViewModel = viewModel(factory = ChecksViewModelFactory(database, deviceInfoProvider))
    // Kept as a State: the body and its rows read .value themselves.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()

    // Each return to the front (from a counting, for example) recomputes the stats and sent flags
    // from the local database. The first resume is left to the initial local load.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && !uiState.value.isLoadingLocal) viewModel.refreshStats()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    AppScreenScaffold(title = stringResource(R.string.checks_title), onBackClick = onBack) { paddingValues ->
        GradientScreenContainer(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize()
        ) {
            ChecksScreenBody(uiState, viewModel, onCheckClick).Content()
        }
    }

    // Dismissing and confirming both call clearError, which is what removes the dialog.
    uiState.value.errorMessage?.let { error ->
        AlertDialog(
            onDismissRequest = { viewModel.clearError() },
            title = { Text(stringResource(R.string.dialog_title_error)) },
            text = { Text(error) },
            confirmButton = {
                TextButton(onClick = { viewModel.clearError() }) {
                    Text(stringResource(R.string.btn_confirm))
                }
            },
            icon = { Icon(Icons.Default.Error, contentDescription = null) }
        )
    }
}

/**
 * Inner row of the refresh button: a spinner and the refreshing text while isRefreshing, otherwise
 * the refresh icon and text.
 */
@Composable
internal fun RowScope.RefreshButtonLabel(uiState: State<ChecksUiState>) {
    if (uiState.value.isRefreshing) {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
    } else {
        Icon(imageVector = Icons.Default.Refresh, contentDescription = null)
    }
    Spacer(Modifier.width(6.dp))
    Text(
        stringResource(if (uiState.value.isRefreshing) R.string.inventories_refreshing else R.string.inventories_refresh)
    )
}

@Composable
internal fun ChecksLoading() {
    Box(modifier = Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

@Composable
internal fun ChecksEmpty() {
    Text(
        text = stringResource(R.string.checks_empty),
        color = AppTextSecondary,
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp)
    )
}

@Composable
internal fun ChecksBottomSpacer() {
    Spacer(Modifier.height(24.dp))
}

/**
 * One check: description, date and item count, its counting stats (found, remaining and, unless
 * the check discards them, unexpected) and a sent chip once its latest session went to the server.
 * Null stats show as zeros.
 */
@Composable
internal fun CheckCard(
    check: CheckEntity,
    stats: CheckCountingStats?,
    sent: Boolean,
    onClick: () -> Unit
) {
    val counts = stats ?: CheckCountingStats(0, 0, 0, 0)
    AppSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Surface(onClick = onClick, color = Color.Transparent) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = check.description,
                        color = AppTextPrimary,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier.weight(1f)
                    )
                    if (sent) {
                        Surface(shape = RoundedCornerShape(20.dp), color = Color(0xFFE8F5E9)) {
                            Text(
                                text = stringResource(R.string.scan_chip_sent),
                                color = AppSuccess,
                                fontWeight = FontWeight.SemiBold,
                                style = MaterialTheme.typography.labelMedium,
                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp)
                            )
                        }
                    }
                }
                Text(
                    text = "${check.dateInfo} · ${stringResource(R.string.checks_items, check.qtyItems)}",
                    color = AppTextSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
                Row(modifier = Modifier.fillMaxWidth()) {
                    CheckStat(stringResource(R.string.scan_counting_found), counts.totalFound, AppPrimary)
                    CheckStat(stringResource(R.string.scan_counting_remaining), counts.totalPending, AppTextPrimary)
                    // Read option 2 discards unexpected codes, as the counting screen does.
                    if (check.idOptReadCode != 2) {
                        CheckStat(stringResource(R.string.scan_counting_unexpected), counts.totalUnexpected, ColorUnexpected)
                    }
                }
            }
        }
    }
}

/**
 * A count above its label, in an equal share of the stats row.
 */
@Composable
private fun RowScope.CheckStat(label: String, value: Int, color: Color) {
    Column(modifier = Modifier.weight(1f)) {
        Text(text = value.toString(), color = color, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Text(text = label, color = AppTextSecondary, style = MaterialTheme.typography.labelSmall)
    }
}

/*
 * Shows the details of a registered device: the account id, account name, branch and device id,
 * each read from a DeviceRegisteredViewModel state flow. When the screen first appears it builds
 * the repository and view model, then passes the navigation arguments to loadAccount once. From
 * then on, everything drawn comes from uiState, not from the parameters. Error messages in that
 * state are shown in a snackbar and then cleared. Tapping the device id copies it to the system
 * clipboard.
 */
package com.cymezo.iscollector_rfid.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.SessionDataStore
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository
import com.cymezo.iscollector_rfid.ui.components.AppScreenScaffold
import com.cymezo.iscollector_rfid.ui.components.AppSurfaceCard
import com.cymezo.iscollector_rfid.ui.components.GradientScreenContainer
import com.cymezo.iscollector_rfid.ui.theme.AppBorder
import com.cymezo.iscollector_rfid.ui.theme.AppPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary
import com.cymezo.iscollector_rfid.ui.viewmodel.DeviceRegisteredViewModel
import com.cymezo.iscollector_rfid.ui.viewmodel.DeviceRegisteredViewModelFactory

/**
 * The account parameters are nullable and the device id is required. None of them are drawn
 * directly; they only seed the view model's load.
 */
@Composable
fun DeviceRegisteredScreen(
    onBackClick: () -> Unit,
    accountId: Int?,
    accountName: String?,
    branchName: String?,
    deviceId: String
) {
    val context = LocalContext.current
    // remember keeps one repository across recompositions. Each dependency gets the application
    // context, so none of them holds on to the hosting Activity.
    val repository = remember {
        IsCollectorRepository(
            deviceInfoProvider = DeviceInfoProvider(context.applicationContext),
            context = context.applicationContext,
            sessionDataStore = SessionDataStore(context.applicationContext),
            database = AppDatabase.getInstance(context.applicationContext)
        )
    }
    // A new factory is made on every recomposition. viewModel() returns the instance already
    // stored for this owner, so the factory only matters the first time it is created.
    val viewModelFactory = DeviceRegisteredViewModelFactory(repository = repository)
    val viewModel: DeviceRegisteredViewModel = viewModel(factory = viewModelFactory)
    // Converts the state flow to Compose state, so each new emission recomposes the screen.
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on Unit, so this runs once when the screen enters composition. Recompositions do not
    // repeat it, even if the arguments change.
    LaunchedEffect(Unit) {
        viewModel.loadAccount(
            initialAccountId = accountId,
            initialAccountName = accountName,
            initialBranchName = branchName,
            deviceId = deviceId
        )
    }

    // Keyed on the message, so a new message restarts the effect. showSnackbar suspends until the
    // snackbar is dismissed, and only then is the message cleared. Clearing lets an identical
    // later message change the key again. Blank messages are neither shown nor cleared.
    LaunchedEffect(uiState.errorMessage) {
        uiState.errorMessage?.takeIf { it.isNotBlank() }?.let { message ->
            snackbarHostState.showSnackbar(message)
            viewModel.clearErrorMessage()
        }
    }

    // System back goes home as the toolbar's back does: the registering screen beneath would only
    // forward here again.
    BackHandler(onBack = onBackClick)

    AppScreenScaffold(
        title = stringResource(R.string.device_registered_title),
        onBackClick = onBackClick
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.TopStart
        ) {
            GradientScreenContainer(
                modifier = Modifier.fillMaxSize(),
                showTopGlow = true
            ) {
            Image(
                painter = painterResource(id = R.drawable.logo_is),
                contentDescription = stringResource(R.string.app_name),
                modifier = Modifier.fillMaxWidth(0.42f),
                contentScale = ContentScale.Fit
            )

            Spacer(modifier = Modifier.height(18.dp))

            Text(
                text = stringResource(R.string.device_registered_heading),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                color = AppPrimary
            )

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = stringResource(R.string.device_registered_description),
                style = MaterialTheme.typography.bodyLarge,
                color = AppTextSecondary
            )

            Spacer(modifier = Modifier.height(20.dp))

            AppSurfaceCard(modifier = Modifier.fillMaxWidth()) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // These are the view model's values, which may differ from the navigation
                    // arguments passed in.
                    val effectiveAccountId = uiState.accountId
                    val effectiveAccountName = uiState.accountName
                    val effectiveBranchName = uiState.branchName

                    // The top spinner appears only when nothing about the account is known yet.
                    // Example: isLoading true, accountId null, accountName "" gives this spinner.
                    // With accountName "Loja", the spinner moves to the bottom of the card
                    // instead.
                    if (uiState.isLoading && effectiveAccountId == null) {
                        if (effectiveAccountName.isNullOrBlank()) {
                            CircularProgressIndicator()
                        }
                    }

                    // Each account row appears only when its value is present. The divider after
                    // it separates it from the next row, ending with the always-present device id
                    // row.
                    if (effectiveAccountId != null) {
                        DeviceRegisteredRow(
                            label = stringResource(R.string.account_id_label),
                            value = effectiveAccountId.toString()
                        )
                        HorizontalDivider(color = AppBorder)
                    }

                    if (!effectiveAccountName.isNullOrBlank()) {
                        DeviceRegisteredRow(
                            label = stringResource(R.string.registered_account_label),
                            value = effectiveAccountName
                        )
                        HorizontalDivider(color = AppBorder)
                    }

                    if (!effectiveBranchName.isNullOrBlank()) {
                        DeviceRegisteredRow(
                            label = stringResource(R.string.branch_label),
                            value = effectiveBranchName
                        )
                        HorizontalDivider(color = AppBorder)
                    }

                    // The lambda reads uiState.deviceId when it is clicked, so it copies whatever
                    // id is current at that moment.
                    DeviceIdRow(
                        deviceId = uiState.deviceId,
                        onCopyClick = {
                            copyToClipboard(context, uiState.deviceId)
                        }
                    )

                    // The bottom spinner covers loading while some account data is already on
                    // screen, so the user sees both. Example: isLoading true, accountId 5 shows
                    // the rows and then this spinner. The case of no id and a blank name is left
                    // to the top spinner, so two spinners never appear at once.
                    if (uiState.isLoading) {
                        if (effectiveAccountId == null && !effectiveAccountName.isNullOrBlank()) {
                            HorizontalDivider(color = AppBorder)
                            CircularProgressIndicator()
                        } else if (effectiveAccountId != null) {
                            HorizontalDivider(color = AppBorder)
                            CircularProgressIndicator()
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))
            }

            // Declared after the content inside the Box, so it draws on top and sits at the bottom
            // centre over the gradient.
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(16.dp)
            )
        }
    }
}

/**
 * Stacks a secondary-coloured label above a bold value. It is used for each optional account
 * field.
 */
@Composable
private fun DeviceRegisteredRow(
    label: String,
    value: String
) {
    Column {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = AppTextSecondary
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = value,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            color = AppTextPrimary
        )
    }
}

/**
 * The device id text and the icon button both call the same onCopyClick, so tapping either one
 * copies the id.
 */
@Composable
private fun DeviceIdRow(
    deviceId: String,
    onCopyClick: () -> Unit
) {
    Column {
        Text(
            text = stringResource(R.string.device_id_label),
            style = MaterialTheme.typography.bodyMedium,
            color = AppTextSecondary
        )
        Spacer(modifier = Modifier.height(4.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text all the width left over, which keeps the button pinned to
            // the end of the row even for long ids.
            Text(
                text = deviceId,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = AppTextPrimary,
                modifier = Modifier
                    .weight(1f)
                    .clickable(onClick = onCopyClick)
            )
            Spacer(modifier = Modifier.width(8.dp))
            IconButton(onClick = onCopyClick) {
                Icon(Icons.Filled.ContentCopy, contentDescription = null)
            }
        }
    }
}

/**
 * Replaces the current primary clip with a plain-text clip. The clip's label is "device_id" and
 * its content is the given text.
 */
private fun copyToClipboard(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("device_id", text))
}

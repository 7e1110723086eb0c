/*
 * Registration screen that builds its own data-layer objects, hands them to a RegisterViewModel
 * and watches its state. On first composition it asks the view model to load the account; when the
 * state reports the device as registered it leaves through onDeviceAlreadyRegistered. Otherwise it
 * shows a titled scaffold with the registration choices. ActionCardButton draws a full-width
 * rounded button with an icon, a title and a subtitle, in either a filled or an outlined style.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel

import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.SessionDataStore
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository
import com.cymezo.iscollector_rfid.ui.components.AppScreenScaffold
import com.cymezo.iscollector_rfid.ui.components.GradientScreenContainer
import com.cymezo.iscollector_rfid.ui.theme.AppLink
import com.cymezo.iscollector_rfid.ui.theme.AppPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppPrimarySoft
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary
import com.cymezo.iscollector_rfid.ui.theme.AppWhite
import com.cymezo.iscollector_rfid.ui.viewmodel.RegisterViewModel
import com.cymezo.iscollector_rfid.ui.viewmodel.RegisterViewModelFactory

/**
 * Entry composable for registration; navigation is left to the caller through the callbacks, and
 * onWebsiteClick defaults to a no-op.
 */
@Composable
fun RegisterScreen(
    onBackClick: () -> Unit,
    onInformTokenClick: () -> Unit,
    onCreateAccountClick: () -> Unit,
    onDeviceAlreadyRegistered: (accountId: Int?, accountName: String?, branchName: String?, deviceId: String) -> Unit,
    onWebsiteClick: () -> Unit = {}
) {
    val context = LocalContext.current

    // remember keeps one instance across recompositions, and the application context keeps these
    // long-lived objects from holding the Activity.
    val deviceInfoProvider = remember {
        DeviceInfoProvider(context.applicationContext)
    }
    val sessionDataStore = remember {
        SessionDataStore(context.applicationContext)
    }

    // The database handle is obtained once per composition and shared with the repository below.
    val localDatabase = remember {
        AppDatabase.getInstance(context.applicationContext)
    }

    // The repository combines the device info, session store and database built above, so it must
    // be created after them.
    val repository = remember {
        IsCollectorRepository(
            deviceInfoProvider = deviceInfoProvider,
            context = context.applicationContext,
            sessionDataStore = sessionDataStore,
            database = localDatabase
        )
    }

    // The factory is rebuilt on each recomposition, but viewModel() only uses it when the owner
    // has no RegisterViewModel yet, so the existing instance and its state are kept.
    val viewModelFactory = RegisterViewModelFactory(
        repository = repository,
        deviceInfoProvider = deviceInfoProvider
    )

    // Fails fast with an IllegalStateException carrying this message when no ViewModelStoreOwner
    // is in the composition.
    val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }

    // Scoping to the owner lets the view model outlive recompositions of this screen.
    val viewModel: RegisterViewModel = viewModel(
        viewModelStoreOwner = viewModelStoreOwner,
        factory = viewModelFactory
    )

    // Each new uiState emission triggers recomposition of readers of uiState.
    val uiState by viewModel.uiState.collectAsState()

    // The Unit key runs loadAccount once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadAccount()
    }

    // Skip registration when this device is already linked to an account
    LaunchedEffect(uiState.isRegistered) {
        // The effect is keyed on the flag only: a change from false to true fires the callback
        // once, and later state changes with the flag still true do not fire it again; a null
        // deviceId is passed as an empty string.
        if (uiState.isRegistered) {
            onDeviceAlreadyRegistered(
                uiState.accountId,
                uiState.accountName,
                uiState.branchName,
                uiState.deviceId ?: ""
            )
        }
    }

    // The scaffold supplies the localized title and the back action.
    AppScreenScaffold(
        title = stringResource(R.string.register_device),
        onBackClick = onBackClick
    ) { innerPadding ->
        GradientScreenContainer(
            modifier = Modifier.padding(innerPadding),
            centerVertically = true
        ) {
            // Applying innerPadding to the container keeps the centered content clear of the
            // scaffold's bars.
            RegisterScreenContent(
                onInformTokenClick = onInformTokenClick,
                onCreateAccountClick = onCreateAccountClick,
                onWebsiteClick = onWebsiteClick
            )
        }
    }
}

/**
 * The registration choices: a filled card for a token, an outlined one for a new account, and the
 * help link, whose taps only reach onWebsiteClick.
 */
@Composable
private fun RegisterScreenContent(
    onInformTokenClick: () -> Unit,
    onCreateAccountClick: () -> Unit,
    onWebsiteClick: () -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        ActionCardButton(
            title = stringResource(R.string.register_token_title),
            subtitle = stringResource(R.string.register_token_description),
            icon = { Icon(Icons.Filled.Key, contentDescription = null) },
            filled = true,
            onClick = onInformTokenClick
        )
        ActionCardButton(
            title = stringResource(R.string.create_account_title),
            subtitle = stringResource(R.string.create_account_description),
            icon = { Icon(Icons.Filled.PersonAdd, contentDescription = null) },
            filled = false,
            onClick = onCreateAccountClick
        )
        Text(
            text = stringResource(R.string.register_account_help_text),
            color = AppLink,
            textDecoration = TextDecoration.Underline,
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.clickable(onClick = onWebsiteClick)
        )
    }
}

/**
 * Both branches use the same icon-and-text layout; filled picks a primary-coloured Button,
 * otherwise an OutlinedButton on the soft background.
 */
@Composable
private fun ActionCardButton(
    title: String,
    subtitle: String,
    icon: @Composable () -> Unit,
    filled: Boolean,
    onClick: () -> Unit
) {
    // One shape for both styles, so filled and outlined cards match in outline.
    val shape = RoundedCornerShape(20.dp)

    if (filled) {
        Button(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            shape = shape,
            colors = ButtonDefaults.buttonColors(
                containerColor = AppPrimary,
                contentColor = AppWhite
            )
        ) {
            // The icon sits at the start; the text column with weight 1f takes the remaining
            // width, so long text wraps instead of pushing the icon out.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                icon()

                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = title,
                        fontWeight = FontWeight.SemiBold
                    )

                    // The subtitle uses white at 0.92 alpha so it stays readable on the primary
                    // fill but ranks below the title.
                    Text(
                        text = subtitle,
                        style = MaterialTheme.typography.bodyMedium,
                        color = AppWhite.copy(alpha = 0.92f),
                        textAlign = TextAlign.Start
                    )
                }
            }
        }
    } else {
        // The outlined style uses a 1 dp border in the primary colour at 0.18 alpha over the soft
        // container, giving a light edge.
        OutlinedButton(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            shape = shape,
            border = BorderStroke(1.dp, AppPrimary.copy(alpha = 0.18f)),
            colors = ButtonDefaults.outlinedButtonColors(
                containerColor = AppPrimarySoft,
                contentColor = AppTextPrimary
            )
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                icon()

                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = title,
                        fontWeight = FontWeight.SemiBold
                    )

                    // On the light background the subtitle takes the secondary text colour instead
                    // of translucent white.
                    Text(
                        text = subtitle,
                        style = MaterialTheme.typography.bodyMedium,
                        color = AppTextSecondary,
                        textAlign = TextAlign.Start
                    )
                }
            }
        }
    }
}

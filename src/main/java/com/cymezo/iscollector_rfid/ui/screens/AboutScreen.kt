package com.cymezo.iscollector_rfid.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.SessionDataStore
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository
import com.cymezo.iscollector_rfid.ui.components.AppScreenScaffold
import com.cymezo.iscollector_rfid.ui.components.GradientScreenContainer
import com.cymezo.iscollector_rfid.ui.theme.AppBorder
import com.cymezo.iscollector_rfid.ui.theme.AppSurface
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary
import com.cymezo.iscollector_rfid.ui.viewmodel.AboutViewModel
import com.cymezo.iscollector_rfid.ui.viewmodel.AboutViewModelFactory
import com.google.gson.GsonBuilder
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * The account name comes from the view model first; fallbackAccountName is used only when that
 * name is null.
 */
@Composable
fun AboutScreen(
    onBackClick: () -> Unit,
    fallbackAccountName: String? = null
) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val clipboardManager = LocalClipboardManager.current
    // The first locale is the user's top language preference, and it is passed down so the card
    // and the build date format in the same locale.
    val locale = configuration.locales[0]
    // Each dependency is built from the application context inside remember, so recompositions
    // reuse the same instances. The repository is also read directly by the debug dialog, not only
    // through the view model.
    val deviceInfoProvider = remember { DeviceInfoProvider(context.applicationContext) }
    val sessionDataStore = remember { SessionDataStore(context.applicationContext) }
    val appDatabase = remember { AppDatabase.getInstance(context.applicationContext) }
    val repository = remember { IsCollectorRepository(deviceInfoProvider, context.applicationContext, sessionDataStore, appDatabase) }
    // viewModel() returns the instance already held by the current ViewModelStoreOwner if one
    // exists, so the factory and its repository are used only the first time.
    val viewModel: AboutViewModel = viewModel(
        factory = AboutViewModelFactory(repository)
    )
    // The State object is kept as well as its delegated value, because AboutCardContent receives
    // the State itself instead of a snapshot.
    val uiStateDelegate = viewModel.uiState.collectAsState()
    val uiState by uiStateDelegate

    // These counters live only as long as this composition; leaving the screen resets the tap
    // count and closes the dialog.
    val tapCount = remember { mutableStateOf(0) }
    val showDebugDialog = remember { mutableStateOf(false) }
    val debugJson = remember { mutableStateOf("") }
    val gson = remember { GsonBuilder().setPrettyPrinting().create() }

    // Keyed on Unit, so it runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadAccount()
    }

    // Keyed on the dialog flag, so the session is read again each time the dialog opens; closing
    // it cancels any read still running. Until the read returns, the dialog shows whatever text
    // debugJson already holds, which is empty on the first open.
    LaunchedEffect(showDebugDialog.value) {
        if (showDebugDialog.value) {
            val session = repository.getSavedSession()
            debugJson.value = session?.let { gson.toJson(it) } ?: "Sem sessão salva no DataStore"
        }
    }

    val accountNameFromState = uiState.accountName
    val accountIdFromState = uiState.accountId
    // A blank branch name is treated as missing, so it cannot count toward hasAccountInfo.
    val branchNameFromState = uiState.branchName?.takeIf { it.isNotBlank() }

    // Only null falls back. A blank name from the state is kept, so an accountName of "" with
    // fallback "Ana" gives "". hasAccountInfo is then still false unless an id or a non-blank
    // branch is present.
    val safeAccountName = accountNameFromState ?: fallbackAccountName
    val hasAccountInfo = !safeAccountName.isNullOrBlank() ||
        accountIdFromState != null ||
        !branchNameFromState.isNullOrBlank()

    val snackbarHostState = remember { SnackbarHostState() }
    val errorMessage = uiState.errorMessage
    val showInlineError = uiState.showInlineError

    // Runs only for errors the card does not show inline. showSnackbar suspends until the snackbar
    // is dismissed or times out, and only then is the error cleared, so the same message is not
    // queued again on recomposition.
    LaunchedEffect(errorMessage, showInlineError) {
        if (!errorMessage.isNullOrBlank() && !showInlineError) {
            snackbarHostState.showSnackbar(errorMessage)
            viewModel.clearErrorMessage()
        }
    }

    // A Box wraps the content so the SnackbarHost can sit over its bottom edge instead of taking
    // space in the scrolling column.
    AppScreenScaffold(
        title = stringResource(R.string.about),
        onBackClick = onBackClick
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            GradientScreenContainer(
                Modifier.fillMaxSize(),
                true
            ) {
                // The logo, the card and the footer are taller than a handheld's screen, so they
                // scroll.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.SpaceBetween
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        Spacer(modifier = Modifier.height(8.dp))

                        // Seven taps on the logo open the saved-session debug dialog
                        Image(
                            painter = painterResource(id = R.drawable.ic_launcher_foreground_bc),
                            contentDescription = "Logo Northwind",
                            modifier = Modifier
                                .size(200.dp)
                                .clickable {
                                    // For example, after six taps the count is 6; the seventh
                                    // makes it 7, opens the dialog and resets the count to 0, so
                                    // seven more taps are needed to open it again.
                                    tapCount.value += 1
                                    if (tapCount.value >= 7) {
                                        showDebugDialog.value = true
                                        tapCount.value = 0
                                    }
                                }
                        )

                        // The card shows version and language always, and the account, a spinner
                        // or the inline error as the state allows.
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            colors = CardDefaults.cardColors(containerColor = AppSurface),
                            border = BorderStroke(1.dp, AppBorder)
                        ) {
                            // The call builds a composable from these values, and the trailing ()
                            // invokes it here inside the card's scope.
                            AboutCardContent(
                                locale = locale,
                                hasDisplayData = hasAccountInfo,
                                accountNameToShow = safeAccountName,
                                accountIdToShow = accountIdFromState,
                                branchNameToShow = branchNameFromState,
                                uiStateDelegate = uiStateDelegate
                            )()
                        }

                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            // The end year comes from the device clock each time this text
                            // recomposes.
                            Text(
                                text = "Copyright © 2011 - ${java.time.Year.now()}",
                                color = AppTextPrimary,
                                style = MaterialTheme.typography.titleMedium
                            )
                            Text(
                                text = "Northwind Labs",
                                fontWeight = FontWeight.Bold,
                                color = AppTextPrimary,
                                style = MaterialTheme.typography.titleLarge
                            )
                            Text(
                                text = "Todos os direitos reservados",
                                color = AppTextPrimary,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    }

                    // Placed outside the inner column, so it sits below the footer as the last
                    // item of the scrolling column.
                    BuildVersionAndDate(
                        locale = locale,
                        modifier = Modifier
                            .fillMaxWidth()
                    )
                }
            }

            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(16.dp)
            )
        }
    }

    // Composed outside the scaffold and shown only while the flag is true. Dismissing it by
    // tapping outside or by "Fechar" only clears the flag and leaves debugJson as it is.
    if (showDebugDialog.value) {
        androidx.compose.material3.AlertDialog(
            onDismissRequest = { showDebugDialog.value = false },
            confirmButton = {
                androidx.compose.material3.TextButton(
                    onClick = { showDebugDialog.value = false }
                ) {
                    Text(
                        text = "Fechar",
                        color = AppTextPrimary,
                        style = MaterialTheme.typography.labelLarge
                    )
                }
            },
            dismissButton = {
                Column {
                    // Copies exactly the text on screen, so after a clear, or with no session
                    // saved, the placeholder message is what lands on the clipboard.
                    androidx.compose.material3.TextButton(
                        onClick = {
                            clipboardManager.setText(AnnotatedString(debugJson.value))
                            Toast.makeText(context, "JSON copiado", Toast.LENGTH_SHORT).show()
                        }
                    ) {
                        Text(
                            text = "Copiar",
                            color = AppTextPrimary,
                            style = MaterialTheme.typography.labelLarge
                        )
                    }
                    // The view model clears the session, and the dialog text is set to the
                    // placeholder here without reading the repository again.
                    androidx.compose.material3.TextButton(
                        onClick = {
                            viewModel.clearSession()
                            debugJson.value = "Sem sessão salva no DataStore"
                            Toast.makeText(context, "Sessão apagada", Toast.LENGTH_SHORT).show()
                        }
                    ) {
                        Text(
                            text = "Limpar Sessão",
                            color = AppTextPrimary,
                            style = MaterialTheme.typography.labelLarge
                        )
                    }
                }
            },
            title = {
                Text(
                    text = "Sessão (DataStore)",
                    color = AppTextPrimary,
                    style = MaterialTheme.typography.titleLarge
                )
            },
            text = {
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                ) {
                    // The pretty-printed JSON can be longer than the dialog, so this column
                    // scrolls on its own.
                    Text(
                        text = debugJson.value,
                        color = AppTextPrimary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        )
    }
}

/**
 * The version and the date this build was installed, the date written in the screen's locale.
 */
@Composable
private fun BuildVersionAndDate(locale: Locale, modifier: Modifier = Modifier) {
    // lastUpdateTime is in milliseconds since the epoch and changes when the app is updated as
    // well as when it is first installed. remember reads it once per composition instead of
    // querying the PackageManager on every recomposition.
    val context = LocalContext.current
    val installed = remember {
        context.packageManager.getPackageInfo(context.packageName, 0).lastUpdateTime
    }
    // The version number is written into this string, not read from the package. Only the date
    // part is formatted, in SHORT style for the given locale.
    Text(
        text = stringResource(R.string.version_label) + " 1.01 001 · " +
            DateFormat.getDateInstance(DateFormat.SHORT, locale).format(Date(installed)),
        color = AppTextSecondary,
        style = MaterialTheme.typography.bodySmall,
        textAlign = TextAlign.Center,
        modifier = modifier
    )
}

/**
 * Shows a small secondary-coloured label above its value, which is drawn in a larger semi-bold
 * style with 4 dp between them.
 */
@Composable
internal fun AboutRow(label: String, value: String) {
    Column {
        Text(
            text = label,
            color = AppTextSecondary,
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = value,
            color = AppTextPrimary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium
        )
    }
}

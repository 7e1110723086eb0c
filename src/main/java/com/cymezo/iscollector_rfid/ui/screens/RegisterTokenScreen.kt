/*
 * Renders a token form that attaches this device to an account and hands the result back to the
 * caller for navigation. The composable builds the data-layer objects once, gets a
 * RegisterTokenViewModel through its factory, and observes its uiState. Typed text is normalised
 * locally into a token of at most six letters or digits. On a valid click, the token and the
 * device's iddevice go to viewModel.attachDevice. The loading, error and success fields in uiState
 * drive the disabled state, the spinner and the messages, and a LaunchedEffect forwards the
 * account details to onRegisterTokenClick once isSuccess becomes true.
 */
package com.cymezo.iscollector_rfid.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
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
import com.cymezo.iscollector_rfid.ui.theme.AppLink
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary
import com.cymezo.iscollector_rfid.ui.viewmodel.RegisterTokenViewModel
import com.cymezo.iscollector_rfid.ui.viewmodel.RegisterTokenViewModelFactory

/**
 * The screen returns nothing itself: navigation is left to onBackClick and onRegisterTokenClick,
 * and websiteUrl only feeds the help link at the bottom.
 */
@Composable
fun RegisterTokenScreen(
    onBackClick       : () -> Unit,
    onRegisterTokenClick: (accountId: Int?, accountName: String?, branchName: String?, deviceId: String?) -> Unit,
    websiteUrl        : String = "https://www.token-portal.example"
) {
    val context    = LocalContext.current
    // Each dependency is wrapped in remember, so it is built once per composition and not on every
    // recomposition. Each one gets the application context, so none of them holds a reference to
    // the hosting Activity.
    val deviceInfoProvider = remember { DeviceInfoProvider(context.applicationContext) }
    val sessionDataStore   = remember { SessionDataStore(context.applicationContext) }
    val database           = remember { AppDatabase.getInstance(context.applicationContext) }
    // The repository shares the same provider instance that the click handler below queries for
    // the device id.
    val repository         = remember {
        IsCollectorRepository(deviceInfoProvider, context.applicationContext, sessionDataStore, database)
    }
    // The factory object is rebuilt on each recomposition, but viewModel calls it only when no
    // RegisterTokenViewModel exists yet for the current owner. After that the stored instance is
    // returned, so its state survives recomposition and configuration changes.
    val viewModel  = viewModel<RegisterTokenViewModel>(
        factory = RegisterTokenViewModelFactory(repository)
    )
    val uiState         by viewModel.uiState.collectAsState()
    // rememberSaveable keeps the typed token and the error flag across rotation and process
    // recreation, while uiState lives in the view model instead.
    var token           by rememberSaveable { mutableStateOf("") }
    var tokenError      by rememberSaveable { mutableStateOf(false) }

    // Keyed on isSuccess, the effect restarts only when that flag changes. The callback therefore
    // runs once per change to true, not on every recomposition while the flag stays true.
    LaunchedEffect(uiState.isSuccess) {
        if (uiState.isSuccess) {
            // accountId, accountName and branchName pass through unchanged and may be null, while
            // a null deviceId is sent as an empty string.
            onRegisterTokenClick(
                uiState.accountId,
                uiState.accountName,
                uiState.branchName,
                uiState.deviceId ?: ""
            )
        }
    }

    AppScreenScaffold(
        title  = stringResource(R.string.register_token_title),
        onBackClick = onBackClick
    ) { paddingValues ->
        GradientScreenContainer(
            modifier = Modifier
                .padding(paddingValues)
                .imePadding(),
            isBranded = true
        ) {
            Text(
                text       = stringResource(R.string.register_token_heading),
                style      = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                color      = AppTextPrimary
            )

            Spacer(Modifier.height(8.dp))

            Text(
                text  = stringResource(R.string.register_token_description),
                style = MaterialTheme.typography.bodyLarge,
                color = AppTextSecondary
            )

            Spacer(Modifier.height(20.dp))

            AppSurfaceCard(modifier = Modifier.fillMaxWidth()) {
                Column(
                    modifier = Modifier.padding(20.dp)
                ) {
                    Text(
                        text       = stringResource(R.string.token_label),
                        style      = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                        color      = AppTextPrimary
                    )

                    Spacer(Modifier.height(10.dp))

                    // Every edit is normalised before it is stored. For input "ab-1 2c3d",
                    // uppercase gives "AB-1 2C3D", removing spaces gives "AB-12C3D", the
                    // letter-or-digit filter gives "AB12C3D", and take(6) keeps "AB12C3".
                    // isLetterOrDigit follows Unicode categories, so accented letters are kept
                    // too. Each edit also clears the local error flag and the view model's
                    // messages, so old feedback disappears as soon as the user types.
                    OutlinedTextField(
                        value                = token,
                        onValueChange        = { value ->
                            val cleaned = value
                                .uppercase()
                                .replace(" ", "")
                                .filter { it.isLetterOrDigit() }
                                .take(6)

                            token = cleaned
                            tokenError = false
                            viewModel.clearMessages()
                        },
                        modifier             = Modifier.fillMaxWidth(),
                        singleLine           = true,
                        enabled              = !uiState.isLoading,
                        shape                = RoundedCornerShape(16.dp),
                        isError              = tokenError,
                        placeholder          = { Text(stringResource(R.string.token_placeholder)) },
                        supportingText       = {
                            if (tokenError) {
                                // Shown only after a click with fewer than six characters; the
                                // next edit resets tokenError and the example hint comes back.
                                Text(stringResource(R.string.token_error_invalid))
                            } else {
                                // This neutral hint shows whenever no length error is flagged.
                                Text(stringResource(R.string.token_example))
                            }
                        },
                        keyboardOptions      = KeyboardOptions(
                            capitalization = KeyboardCapitalization.Characters,
                            keyboardType   = KeyboardType.Ascii,
                            imeAction      = ImeAction.Done
                        ),
                        visualTransformation = TokenVisualTransformation()
                    )

                    // Errors reported through uiState appear under the field and are cleared by
                    // clearMessages on the next edit.
                    if (uiState.errorMessage != null) {
                        Spacer(Modifier.height(12.dp))
                        Text(
                            text  = uiState.errorMessage.orEmpty(),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    // The success message shows only while isSuccess is false, because once it
                    // becomes true the effect above hands control to onRegisterTokenClick.
                    if (uiState.successMessage != null && !uiState.isSuccess) {
                        Spacer(Modifier.height(12.dp))
                        Text(
                            text  = uiState.successMessage.orEmpty(),
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }

                    Spacer(Modifier.height(18.dp))

                    // onValueChange caps the token at six characters, so this length check lets
                    // only exactly six through. For example, "AB12C" sets tokenError and nothing
                    // is sent.
                    Button(
                        onClick = {
                            if (token.length < 6) {
                                tokenError = true
                            } else {
                                // The device id is read from the provider at click time and sent
                                // together with the normalised token.
                                val deviceInfo = deviceInfoProvider.getDeviceInfo()
                                viewModel.attachDevice(token, deviceInfo.iddevice)
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp),
                        enabled  = !uiState.isLoading,
                        shape    = RoundedCornerShape(16.dp)
                    ) {
                        // While a request runs, the button shows a spinner in place of its label,
                        // and both the button and the text field are disabled. This stops another
                        // click from starting a second attachDevice call.
                        if (uiState.isLoading) {
                            CircularProgressIndicator(
                                modifier = Modifier.height(22.dp),
                                strokeWidth = 2.dp
                            )
                        } else {
                            Text(
                                text       = stringResource(R.string.register_token_button),
                                style      = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(18.dp))

            // The second card explains where to get a token and links to websiteUrl.
            AppSurfaceCard(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(20.dp)) {
                    Text(
                        text       = stringResource(R.string.token_help_title),
                        style      = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                        color      = AppTextPrimary
                    )

                    Spacer(Modifier.height(8.dp))

                    Text(
                        text  = stringResource(R.string.token_help_text),
                        style = MaterialTheme.typography.bodyMedium,
                        color = AppTextSecondary
                    )

                    Spacer(Modifier.height(10.dp))

                    // The link is underlined text, not a button. Setting indication to null
                    // removes the press ripple, and a click sends an ACTION_VIEW intent so the
                    // system opens websiteUrl in whichever app handles it.
                    Text(
                        text  = websiteUrl,
                        style = MaterialTheme.typography.bodyLarge,
                        color = AppLink,
                        fontWeight = FontWeight.Medium,
                        textDecoration = TextDecoration.Underline,
                        modifier = Modifier.clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl))
                            // The intent is started from LocalContext, not from the application
                            // context the dependencies above were given.
                            context.startActivity(intent)
                        }
                    )
                }
            }
        }
    }
}

/*
 * Lays out the account-registration screen body: a title and description, a card holding the form
 * fields, and a help card with a tappable website link. All form state arrives from the caller as
 * MutableState holders and precomputed validation flags, which are passed unchanged to
 * RegisterAccountFormContent, so edits made inside the form write straight back to the caller's
 * state. The body emits its children without a container of its own, so how they stack depends on
 * the layout the caller places it in. The website link only forwards taps to onWebsiteClick, and
 * opening the site is left to the caller.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.ui.components.AppSurfaceCard
import com.cymezo.iscollector_rfid.ui.state.RegisterAccountUiState
import com.cymezo.iscollector_rfid.ui.theme.AppLink
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary
import com.cymezo.iscollector_rfid.ui.viewmodel.RegisterAccountViewModel

/**
 * Takes state holders rather than plain values so the form fields can both read and update them;
 * the boolean flags and validationMessage are computed by the caller and are not recalculated
 * here.
 */
@Composable
internal fun RegisterAccountBody(
    accountNameState: MutableState<String>,
    viewModel: RegisterAccountViewModel,
    accountNameRequiredError: Boolean,
    fullNameState: MutableState<String>,
    fullNameRequiredError: Boolean,
    emailRequiredError: Boolean,
    emailValid: Boolean,
    emailState: MutableState<String>,
    confirmEmailRequiredError: Boolean,
    confirmEmailValid: Boolean,
    confirmEmailState: MutableState<String>,
    passwordRequiredError: Boolean,
    passwordValid: Boolean,
    passwordState: MutableState<String>,
    confirmPasswordRequiredError: Boolean,
    confirmPasswordValid: Boolean,
    confirmPasswordState: MutableState<String>,
    deviceNicknameState: MutableState<String>,
    validationMessage: String?,
    hasValidationError: Boolean,
    submitAttemptedState: MutableState<Boolean>,
    deviceInfoProvider: DeviceInfoProvider,
    uiState: State<RegisterAccountUiState>,
    passwordVisibleState: MutableState<Boolean>,
    confirmPasswordVisibleState: MutableState<Boolean>,
    onWebsiteClick: () -> Unit
) {
    // Header text takes its colors from the app theme constants, while its sizes come from
    // MaterialTheme typography.
    Text(
        text = stringResource(R.string.create_account_title),
        color = AppTextPrimary,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.headlineSmall
    )

    Spacer(modifier = Modifier.height(8.dp))

    Text(
        text = stringResource(R.string.create_account_description),
        color = AppTextSecondary,
        style = MaterialTheme.typography.bodyLarge
    )

    Spacer(modifier = Modifier.height(18.dp))

    // The first card wraps the whole form, and fillMaxWidth stretches it to the parent's width.
    AppSurfaceCard(
        modifier = Modifier.fillMaxWidth()
    ) {
        // Every argument is forwarded by name with the same value, so adding a form field means
        // extending both this signature and RegisterAccountFormContent.
        RegisterAccountFormContent(
            accountName = accountNameState,
            viewModel = viewModel,
            accountNameRequiredError = accountNameRequiredError,
            fullName = fullNameState,
            fullNameRequiredError = fullNameRequiredError,
            emailRequiredError = emailRequiredError,
            emailValid = emailValid,
            email = emailState,
            confirmEmailRequiredError = confirmEmailRequiredError,
            confirmEmailValid = confirmEmailValid,
            confirmEmail = confirmEmailState,
            passwordRequiredError = passwordRequiredError,
            passwordValid = passwordValid,
            password = passwordState,
            confirmPasswordRequiredError = confirmPasswordRequiredError,
            confirmPasswordValid = confirmPasswordValid,
            confirmPassword = confirmPasswordState,
            deviceNickname = deviceNicknameState,
            validationMessage = validationMessage,
            hasValidationError = hasValidationError,
            submitAttempted = submitAttemptedState,
            deviceInfoProvider = deviceInfoProvider,
            uiState = uiState,
            passwordVisible = passwordVisibleState,
            confirmPasswordVisible = confirmPasswordVisibleState
        )
    }

    // The 18dp gaps before and after the form card separate the three blocks evenly.
    Spacer(modifier = Modifier.height(18.dp))

    // The second card is informational only; nothing in it reads or writes form state.
    AppSurfaceCard(
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(
            modifier = Modifier.padding(20.dp)
        ) {
            Text(
                text = stringResource(R.string.register_account_help_title),
                color = AppTextPrimary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium
            )

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = stringResource(R.string.register_account_help_text),
                color = AppTextSecondary,
                style = MaterialTheme.typography.bodyMedium
            )

            Spacer(modifier = Modifier.height(10.dp))

            // The interaction source is remembered so it survives recomposition; it is passed to
            // clickable together with indication = null, which turns off the ripple on tap.
            val interactionSource = remember { MutableInteractionSource() }

            // The shown address is a fixed literal, independent of any string resource, and
            // tapping it only invokes onWebsiteClick.
            Text(
                text = "www.appsite.example",
                color = AppLink,
                textDecoration = TextDecoration.Underline,
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onWebsiteClick
                )
            )
        }
    }
}

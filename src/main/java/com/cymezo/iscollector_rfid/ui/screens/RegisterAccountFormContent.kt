/*
 * Renders the account-registration form as a padded column of outlined text fields, then message
 * lines, then a submit button. Every field value lives in a MutableState owned by the caller. Each
 * edit writes to that state and calls viewModel.clearMessages(), so old error or success text from
 * the view model goes away as soon as the user types. The caller computes all validation flags and
 * passes them in. This code only turns them into isError and supporting text, and reads
 * uiState.isLoading to disable every input and the button while a request runs. Pressing the
 * button sets submitAttempted, and viewModel.createAccount is called only when hasValidationError
 * is false and no required field is blank.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.ui.state.RegisterAccountUiState
import com.cymezo.iscollector_rfid.ui.theme.AppPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppWhite
import com.cymezo.iscollector_rfid.ui.viewmodel.RegisterAccountViewModel

/**
 * Holds no state of its own. The submit lambda captures hasValidationError and validationMessage
 * as they were passed in the latest composition of this function, so the caller must recompute
 * them whenever a field changes.
 */
@Composable
internal fun RegisterAccountFormContent(
    accountName: MutableState<String>,
    viewModel: RegisterAccountViewModel,
    accountNameRequiredError: Boolean,
    fullName: MutableState<String>,
    fullNameRequiredError: Boolean,
    emailRequiredError: Boolean,
    emailValid: Boolean,
    email: MutableState<String>,
    confirmEmailRequiredError: Boolean,
    confirmEmailValid: Boolean,
    confirmEmail: MutableState<String>,
    passwordRequiredError: Boolean,
    passwordValid: Boolean,
    password: MutableState<String>,
    confirmPasswordRequiredError: Boolean,
    confirmPasswordValid: Boolean,
    confirmPassword: MutableState<String>,
    deviceNickname: MutableState<String>,
    validationMessage: String?,
    hasValidationError: Boolean,
    submitAttempted: MutableState<Boolean>,
    deviceInfoProvider: DeviceInfoProvider,
    uiState: State<RegisterAccountUiState>,
    passwordVisible: MutableState<Boolean>,
    confirmPasswordVisible: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // Supporting text and isError both come from accountNameRequiredError alone, so the red
        // outline and its message appear and clear together.
        val accountNameSupportingText = accountNameSupporting(accountNameRequiredError = accountNameRequiredError)
        OutlinedTextField(
            value = accountName.value,
            onValueChange = {
                accountName.value = it
                viewModel.clearMessages()
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = uiState.value.isLoading.not(),
            singleLine = true,
            label = accountNameLabel,
            isError = accountNameRequiredError,
            supportingText = accountNameSupportingText,
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Next,
                capitalization = KeyboardCapitalization.Words
            )
        )

        // Full name follows the same pattern as account name: one required flag drives both the
        // outline and the supporting text, and Words capitalization only shapes keyboard input.
        val fullNameSupportingText = fullNameSupporting(fullNameRequiredError = fullNameRequiredError)
        OutlinedTextField(
            value = fullName.value,
            onValueChange = {
                fullName.value = it
                viewModel.clearMessages()
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = uiState.value.isLoading.not(),
            singleLine = true,
            label = fullNameLabel,
            isError = fullNameRequiredError,
            supportingText = fullNameSupportingText,
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Next,
                capitalization = KeyboardCapitalization.Words
            )
        )

        // The supporting text takes both the required and the format flag, so it can show either
        // of two problems for the same field.
        val emailSupportingText = emailSupporting(
            emailRequiredError = emailRequiredError,
            emailValid = emailValid
        )
        OutlinedTextField(
            value = email.value,
            onValueChange = {
                email.value = it.trim()
                viewModel.clearMessages()
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = uiState.value.isLoading.not(),
            singleLine = true,
            label = emailLabel,
            isError = emailRequiredError || emailValid.not(),
            supportingText = emailSupportingText,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next
            )
        )

        val confirmEmailSupportingText = confirmEmailSupporting(
            confirmEmailRequiredError = confirmEmailRequiredError,
            confirmEmailValid = confirmEmailValid
        )
        // Trimmed the same way as the email field, so spaces at either end never make the two
        // entries differ. Mismatch or format problems arrive through confirmEmailValid.
        OutlinedTextField(
            value = confirmEmail.value,
            onValueChange = {
                confirmEmail.value = it.trim()
                viewModel.clearMessages()
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = uiState.value.isLoading.not(),
            singleLine = true,
            label = confirmEmailLabel,
            isError = confirmEmailRequiredError || confirmEmailValid.not(),
            supportingText = confirmEmailSupportingText,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next
            )
        )

        val passwordSupportingText = passwordSupporting(
            passwordRequiredError = passwordRequiredError,
            passwordValid = passwordValid
        )
        // Unlike the email fields, the password is stored untrimmed and later sent exactly as
        // typed. Masking is switched by passwordVisible, which the trailing icon receives so it
        // can flip the same state the transformation reads.
        OutlinedTextField(
            value = password.value,
            onValueChange = {
                password.value = it
                viewModel.clearMessages()
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = uiState.value.isLoading.not(),
            singleLine = true,
            label = passwordLabel,
            isError = passwordRequiredError || passwordValid.not(),
            supportingText = passwordSupportingText,
            visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Next
            ),
            trailingIcon = passwordTrailingIcon(
                passwordVisible = passwordVisible,
                uiState = uiState
            )
        )

        val confirmPasswordSupportingText = confirmPasswordSupporting(
            confirmPasswordRequiredError = confirmPasswordRequiredError,
            confirmPasswordValid = confirmPasswordValid
        )
        // Has its own visibility state, separate from the main password field. Its value is never
        // passed to createAccount and affects the form only through confirmPasswordValid and
        // confirmPasswordRequiredError.
        OutlinedTextField(
            value = confirmPassword.value,
            onValueChange = {
                confirmPassword.value = it
                viewModel.clearMessages()
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = uiState.value.isLoading.not(),
            singleLine = true,
            label = confirmPasswordLabel,
            isError = confirmPasswordRequiredError || confirmPasswordValid.not(),
            supportingText = confirmPasswordSupportingText,
            visualTransformation = if (confirmPasswordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Next
            ),
            trailingIcon = confirmPasswordTrailingIcon(
                confirmPasswordVisible = confirmPasswordVisible,
                uiState = uiState
            )
        )

        // Nickname is optional, so isError is fixed at false. It is the last field, so the IME
        // shows Done, and a blank value is filled in at submit time.
        OutlinedTextField(
            value = deviceNickname.value,
            onValueChange = {
                deviceNickname.value = it
                viewModel.clearMessages()
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = uiState.value.isLoading.not(),
            singleLine = true,
            label = nicknameLabel,
            isError = false,
            supportingText = nicknameSupporting,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done)
        )

        // The client-side validation message shows only after the first submit press, so a freshly
        // opened empty form shows no error text. All three conditions must hold. A non-null
        // message alone is not enough if hasValidationError is false.
        if (submitAttempted.value && validationMessage != null && hasValidationError) {
            Text(
                text = validationMessage,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        // Errors from the view model show whenever the view model sets one, with no dependence on
        // submitAttempted.
        uiState.value.errorMessage?.let { message ->
            Text(
                text = message,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        // A success message is drawn only while isSuccess is false. Once the state reports
        // success, the text is not shown in this form.
        uiState.value.successMessage?.let { message ->
            if (uiState.value.isSuccess.not()) {
                Text(
                    text = message,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        // submitAttempted is set before the validation check, so a blocked submit still reveals
        // the validation message. clearMessages runs first, so text from an earlier attempt is
        // gone before a new request starts. hasValidationError counts blank fields only from the
        // composition after submitAttempted is set, so the blank fields are tested here too.
        Button(
            onClick = {
                submitAttempted.value = true
                viewModel.clearMessages()

                val noBlankField = listOf(accountName, fullName, email, confirmEmail, password, confirmPassword)
                    .none { it.value.isBlank() }
                if (hasValidationError.not() && noBlankField) {
                    // Fall back to the provider's default nickname when none was entered
                    val sanitizedNickname = deviceNickname.value.trim().ifBlank {
                        // Trimming comes first, so a nickname made only of spaces also falls back.
                        // For example, "  " becomes blank, and the default is used.
                        deviceInfoProvider.defaultNickname
                    }
                    // The chosen nickname goes to getDeviceInfo, but only iddevice from the result
                    // is passed on. The nickname itself is sent separately.
                    val deviceInfo = deviceInfoProvider.getDeviceInfo(sanitizedNickname)

                    // Argument order is account name, full name, email, password, nickname, device
                    // id. Text fields are trimmed here, the password is passed unchanged, and the
                    // two confirmation fields are left out.
                    viewModel.createAccount(
                        accountName.value.trim(),
                        fullName.value.trim(),
                        email.value.trim(),
                        password.value,
                        sanitizedNickname,
                        deviceInfo.iddevice
                    )
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp),
            enabled = uiState.value.isLoading.not(),
            shape = RoundedCornerShape(18.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = AppPrimary,
                contentColor = AppWhite
            ),
            content = buttonContent(uiState = uiState)
        )
    }
}

// Labels, supporting texts, visibility toggles and the button content of the fields above. The
// required and format messages appear under a field only while its flag is raised.
private val accountNameLabel: @Composable () -> Unit = { Text(stringResource(R.string.account_name_label)) }
private val fullNameLabel: @Composable () -> Unit = { Text(stringResource(R.string.full_name_label)) }
private val emailLabel: @Composable () -> Unit = { Text(stringResource(R.string.email_label)) }
private val confirmEmailLabel: @Composable () -> Unit = { Text(stringResource(R.string.confirm_email_label)) }
private val passwordLabel: @Composable () -> Unit = { Text(stringResource(R.string.password_label)) }
private val confirmPasswordLabel: @Composable () -> Unit = { Text(stringResource(R.string.confirm_password_label)) }
private val nicknameLabel: @Composable () -> Unit = { Text(stringResource(R.string.nickname_label)) }
private val nicknameSupporting: (@Composable () -> Unit)? = null

private fun accountNameSupporting(accountNameRequiredError: Boolean): (@Composable () -> Unit)? =
    if (accountNameRequiredError) { { Text(stringResource(R.string.account_name_required)) } } else null

private fun fullNameSupporting(fullNameRequiredError: Boolean): (@Composable () -> Unit)? =
    if (fullNameRequiredError) { { Text(stringResource(R.string.full_name_required)) } } else null

private fun emailSupporting(emailRequiredError: Boolean, emailValid: Boolean): @Composable () -> Unit =
    { EmailSupportingText(emailRequiredError = emailRequiredError, emailValid = emailValid) }

private fun confirmEmailSupporting(confirmEmailRequiredError: Boolean, confirmEmailValid: Boolean): @Composable () -> Unit =
    { ConfirmEmailSupportingText(confirmEmailRequiredError = confirmEmailRequiredError, confirmEmailValid = confirmEmailValid) }

private fun passwordSupporting(passwordRequiredError: Boolean, passwordValid: Boolean): (@Composable () -> Unit)? = when {
    passwordRequiredError -> { { Text(stringResource(R.string.password_required)) } }
    !passwordValid -> { { Text(stringResource(R.string.password_short_message)) } }
    else -> null
}

private fun confirmPasswordSupporting(confirmPasswordRequiredError: Boolean, confirmPasswordValid: Boolean): (@Composable () -> Unit)? = when {
    confirmPasswordRequiredError -> { { Text(stringResource(R.string.confirm_password_required)) } }
    !confirmPasswordValid -> { { Text(stringResource(R.string.password_mismatch_message)) } }
    else -> null
}

// The eye icon flips the visibility state that the field's transformation reads.
private fun passwordTrailingIcon(passwordVisible: MutableState<Boolean>, uiState: State<RegisterAccountUiState>): @Composable () -> Unit = {
    IconButton(onClick = { passwordVisible.value = !passwordVisible.value }, enabled = uiState.value.isLoading.not()) {
        Icon(if (passwordVisible.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility, contentDescription = null)
    }
}

private fun confirmPasswordTrailingIcon(confirmPasswordVisible: MutableState<Boolean>, uiState: State<RegisterAccountUiState>) =
    passwordTrailingIcon(confirmPasswordVisible, uiState)

// While a request runs, the button shows a spinner in place of its label.
private fun buttonContent(uiState: State<RegisterAccountUiState>): @Composable RowScope.() -> Unit = {
    if (uiState.value.isLoading) {
        CircularProgressIndicator(modifier = Modifier.height(22.dp), strokeWidth = 2.dp, color = AppWhite)
    } else {
        Text(text = stringResource(R.string.create_account_title), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
    }
}

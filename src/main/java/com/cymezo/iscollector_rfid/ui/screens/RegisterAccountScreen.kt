/*
 * Builds the device account-registration screen. It creates a repository and view model from
 * application-scoped dependencies and keeps each form field in saveable state. From those fields
 * it derives per-field error flags and one summary message. Values and flags flow down into
 * RegisterAccountScreenContent, and edits come back through setter lambdas, including the flip of
 * hasAttemptedSubmit that turns on the blank-field errors. When the view model reports success,
 * the returned account, branch and device identifiers are handed to onRegisterClick.
 */
package com.cymezo.iscollector_rfid.ui.screens

import android.util.Patterns
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.SessionDataStore
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository
import com.cymezo.iscollector_rfid.ui.components.AppScreenScaffold
import com.cymezo.iscollector_rfid.ui.components.GradientScreenContainer
import com.cymezo.iscollector_rfid.ui.viewmodel.RegisterAccountViewModel
import com.cymezo.iscollector_rfid.ui.viewmodel.RegisterAccountViewModelFactory

/**
 * onRegisterClick is never called from a button here, only from the success effect below. Its
 * default lambda ignores all four values, so success does nothing unless the caller supplies one.
 */
@Composable
fun RegisterAccountScreen(
    onBackClick: () -> Unit,
    onRegisterClick: (
        accountId: Int?,
        accountName: String?,
        branchName: String?,
        deviceId: String
    ) -> Unit = { _, _, _, _ -> },
    onWebsiteClick: () -> Unit = {}
) {
    val context = LocalContext.current
    // Built from the application context rather than the Activity context, and remembered without
    // keys, so one provider lives for as long as this composition does.
    val deviceInfoProvider = remember { DeviceInfoProvider(context.applicationContext) }
    val sessionDataStore = remember { SessionDataStore(context.applicationContext) }
    val appDatabase = remember { AppDatabase.getInstance(context.applicationContext) }
    // The repository is remembered as well, so recompositions reuse the same instance instead of
    // rebuilding it with its data store and database.
    val repository = remember {
        IsCollectorRepository(
            deviceInfoProvider = deviceInfoProvider,
            context = context.applicationContext,
            sessionDataStore = sessionDataStore,
            appDatabase = appDatabase
        )
    }

    // viewModel() returns any existing instance for the current ViewModelStoreOwner, so the
    // factory and its repository are used only when no instance exists yet.
    val viewModel: RegisterAccountViewModel = viewModel(
        factory = RegisterAccountViewModelFactory(repository = repository)
    )

    // collectAsState recomposes the screen on every new uiState emission, which also drives the
    // success effect below.
    val uiState by viewModel.uiState.collectAsState()

    // rememberSaveable stores these strings in saved instance state, so typed input survives
    // configuration changes and recreation of the hosting component.
    var accountName by rememberSaveable { mutableStateOf("") }
    var fullName by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var confirmEmail by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var confirmPassword by rememberSaveable { mutableStateOf("") }
    // registerName is not validated on this screen and does not affect canRegister; it is only
    // passed through to the content.
    var registerName by rememberSaveable { mutableStateOf("") }
    var showPassword by rememberSaveable { mutableStateOf(false) }
    var showConfirmPassword by rememberSaveable { mutableStateOf(false) }
    // This flag is set only through onHasAttemptedSubmitChange from the content. Until it becomes
    // true, all six blank-field errors stay false.
    var hasAttemptedSubmit by rememberSaveable { mutableStateOf(false) }

    // Empty fields are only reported once the user has tried to submit
    val accountNameError = hasAttemptedSubmit && accountName.isBlank()
    val fullNameError = hasAttemptedSubmit && fullName.isBlank()
    val emailError = hasAttemptedSubmit && email.isBlank()
    val confirmEmailError = hasAttemptedSubmit && confirmEmail.isBlank()
    val passwordError = hasAttemptedSubmit && password.isBlank()
    val confirmPasswordError = hasAttemptedSubmit && confirmPassword.isBlank()

    // Format and match checks pass while the field is still blank
    val isEmailValid = email.isBlank() || Patterns.EMAIL_ADDRESS.matcher(email).matches()
    val doEmailsMatch = confirmEmail.isBlank() || email == confirmEmail
    val isPasswordValid = password.isBlank() || password.length >= 6
    val doPasswordsMatch = confirmPassword.isBlank() || password == confirmPassword

    // With password "abc", isPasswordValid is false because 3 < 6, so canRegister is false even
    // before any submit attempt. A completely blank, untouched form gives canRegister true,
    // because both the blank checks and the format checks pass. The content receives the negation
    // as hasError.
    val canRegister =
        !accountNameError &&
                !fullNameError &&
                !emailError &&
                !confirmEmailError &&
                isEmailValid &&
                doEmailsMatch &&
                !passwordError &&
                isPasswordValid &&
                !confirmPasswordError &&
                doPasswordsMatch

    // Only the first failing check in this order is shown. For example, after a submit attempt
    // with a blank full name and mismatched passwords, only full_name_required appears. The
    // message is null once every check passes.
    val errorMessage = when {
        accountNameError -> stringResource(R.string.account_name_required)
        fullNameError -> stringResource(R.string.full_name_required)
        emailError -> stringResource(R.string.email_required)
        confirmEmailError -> stringResource(R.string.confirm_email_required)
        !isEmailValid -> stringResource(R.string.invalid_email_message)
        !doEmailsMatch -> stringResource(R.string.email_mismatch_message)
        passwordError -> stringResource(R.string.password_required)
        !isPasswordValid -> stringResource(R.string.password_short_message)
        confirmPasswordError -> stringResource(R.string.confirm_password_required)
        !doPasswordsMatch -> stringResource(R.string.password_mismatch_message)
        else -> null
    }

    // Keyed on isSuccess, so the effect restarts only when the flag changes and calls back only
    // when it is true. A null deviceId is passed as an empty string because the callback takes a
    // non-null String.
    LaunchedEffect(uiState.isSuccess) {
        if (uiState.isSuccess) {
            onRegisterClick(
                uiState.accountId,
                uiState.accountName,
                uiState.branchName,
                uiState.deviceId.orEmpty()
            )
        }
    }

    // imePadding below keeps the form above the on-screen keyboard, in addition to the scaffold's
    // own content padding.
    AppScreenScaffold(
        title = stringResource(R.string.register_device),
        onBackClick = onBackClick
    ) { padding ->
        GradientScreenContainer(
            modifier = Modifier
                .padding(padding)
                .imePadding(),
            includeVerticalPadding = true
        ) {
            // Every field is hoisted to this screen, so the content holds no form state of its own
            // and only reports edits back through the paired change lambdas.
            RegisterAccountScreenContent(
                viewModel = viewModel,
                accountName = accountName,
                onAccountNameChange = { accountName = it },
                accountNameError = accountNameError,
                fullName = fullName,
                onFullNameChange = { fullName = it },
                fullNameError = fullNameError,
                email = email,
                onEmailChange = { email = it },
                emailError = emailError,
                isEmailValid = isEmailValid,
                confirmEmail = confirmEmail,
                onConfirmEmailChange = { confirmEmail = it },
                confirmEmailError = confirmEmailError,
                doEmailsMatch = doEmailsMatch,
                password = password,
                onPasswordChange = { password = it },
                passwordError = passwordError,
                isPasswordValid = isPasswordValid,
                confirmPassword = confirmPassword,
                onConfirmPasswordChange = { confirmPassword = it },
                confirmPasswordError = confirmPasswordError,
                doPasswordsMatch = doPasswordsMatch,
                errorMessage = errorMessage,
                registerName = registerName,
                onRegisterNameChange = { registerName = it },
                hasAttemptedSubmit = hasAttemptedSubmit,
                onHasAttemptedSubmitChange = { hasAttemptedSubmit = it },
                deviceInfoProvider = deviceInfoProvider,
                uiState = uiState,
                showPassword = showPassword,
                onShowPasswordChange = { showPassword = it },
                showConfirmPassword = showConfirmPassword,
                onShowConfirmPasswordChange = { showConfirmPassword = it },
                hasError = !canRegister,
                onWebsiteClick = onWebsiteClick
            )
        }
    }
}

/*
 * Builds the device account-registration screen. It creates a repository and view model from
 * application-scoped dependencies and keeps each form field in saveable state. From those fields
 * it derives per-field error flags and one summary message. The state holders and flags flow down
 * into RegisterAccountBody, whose form writes edits straight back into the holders, including the
 * flip of hasAttemptedSubmit that turns on the blank-field errors. When the view model reports
 * success, the returned account, branch and device identifiers are handed to onRegisterClick.
 */
package com.cymezo.iscollector_rfid.ui.screens

import android.util.Patterns
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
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
            database = appDatabase
        )
    }

    // viewModel() returns any existing instance for the current ViewModelStoreOwner, so the
    // factory and its repository are used only when no instance exists yet.
    val viewModel: RegisterAccountViewModel = viewModel(
        factory = RegisterAccountViewModelFactory(repository = repository)
    )

    // collectAsState recomposes the screen on every new uiState emission, which also drives the
    // success effect below.
    val uiStateDelegate = viewModel.uiState.collectAsState()
    val uiState by uiStateDelegate

    // rememberSaveable stores these strings in saved instance state, so typed input survives
    // configuration changes and recreation of the hosting component.
    val accountNameState = rememberSaveable { mutableStateOf("") }
    val accountName by accountNameState
    val fullNameState = rememberSaveable { mutableStateOf("") }
    val fullName by fullNameState
    val emailState = rememberSaveable { mutableStateOf("") }
    val email by emailState
    val confirmEmailState = rememberSaveable { mutableStateOf("") }
    val confirmEmail by confirmEmailState
    val passwordState = rememberSaveable { mutableStateOf("") }
    val password by passwordState
    val confirmPasswordState = rememberSaveable { mutableStateOf("") }
    val confirmPassword by confirmPasswordState
    // deviceNickname is not validated on this screen and does not affect canRegister; it is only
    // passed through to the content.
    val deviceNicknameState = rememberSaveable { mutableStateOf("") }
    val showPasswordState = rememberSaveable { mutableStateOf(false) }
    val showConfirmPasswordState = rememberSaveable { mutableStateOf(false) }
    // This flag is set only by the form's submit button. Until it becomes true, all six
    // blank-field errors stay false.
    val hasAttemptedSubmitState = rememberSaveable { mutableStateOf(false) }
    val hasAttemptedSubmit by hasAttemptedSubmitState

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
    // as hasValidationError.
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
    // own content padding. The form is taller than a phone's screen, so it scrolls.
    AppScreenScaffold(
        title = stringResource(R.string.register_device),
        onBackClick = onBackClick
    ) { padding ->
        GradientScreenContainer(
            modifier = Modifier
                .padding(padding)
                .imePadding()
                .verticalScroll(rememberScrollState()),
            includeVerticalPadding = true
        ) {
            // Every field is hoisted to this screen, so the content holds no form state of its own
            // and writes edits straight back into these holders.
            RegisterAccountBody(
                accountNameState = accountNameState,
                viewModel = viewModel,
                accountNameRequiredError = accountNameError,
                fullNameState = fullNameState,
                fullNameRequiredError = fullNameError,
                emailRequiredError = emailError,
                emailValid = isEmailValid,
                emailState = emailState,
                confirmEmailRequiredError = confirmEmailError,
                confirmEmailValid = doEmailsMatch,
                confirmEmailState = confirmEmailState,
                passwordRequiredError = passwordError,
                passwordValid = isPasswordValid,
                passwordState = passwordState,
                confirmPasswordRequiredError = confirmPasswordError,
                confirmPasswordValid = doPasswordsMatch,
                confirmPasswordState = confirmPasswordState,
                deviceNicknameState = deviceNicknameState,
                validationMessage = errorMessage,
                hasValidationError = !canRegister,
                submitAttemptedState = hasAttemptedSubmitState,
                deviceInfoProvider = deviceInfoProvider,
                uiState = uiStateDelegate,
                passwordVisibleState = showPasswordState,
                confirmPasswordVisibleState = showConfirmPasswordState,
                onWebsiteClick = onWebsiteClick
            )
        }
    }
}

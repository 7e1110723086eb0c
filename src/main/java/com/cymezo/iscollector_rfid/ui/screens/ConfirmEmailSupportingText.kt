/*
 * Renders one line of helper text under the confirm-email field, chosen from its required and
 * match flags.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.cymezo.iscollector_rfid.R

@Composable
internal fun ConfirmEmailSupportingText(
    confirmEmailRequiredError: Boolean,
    confirmEmailValid: Boolean
) {
    // When both flags signal errors, only the required-field notice appears.
    val supportingText = when {
        confirmEmailRequiredError -> "Required field."
        !confirmEmailValid -> stringResource(R.string.email_mismatch_message)
        else -> stringResource(R.string.confirm_email_supporting)
    }

    Text(supportingText)
}

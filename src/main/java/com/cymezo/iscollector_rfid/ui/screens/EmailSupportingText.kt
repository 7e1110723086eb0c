/*
 * Renders one line of helper text under the email field, chosen from the field's two error flags.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.cymezo.iscollector_rfid.R

@Composable
internal fun EmailSupportingText(
    emailRequiredError: Boolean,
    emailValid: Boolean
) {
    // Order matters: a required-field error wins even when emailValid is false.
    val supportingText = when {
        emailRequiredError -> "Required field."
        !emailValid -> stringResource(R.string.invalid_email_message)
        else -> stringResource(R.string.your_email_supporting)
    }

    Text(supportingText)
}

/*
 * Renders the body of the About card as a callable composable object. The constructor captures the
 * account values and a State<AboutUiState>, and invoke reads isLoading, showInlineError and
 * errorMessage from that state on every composition, so a state change redraws the card. Every
 * card shows a version row and a language row. Below them, the account section has three shapes: a
 * spinner while the first load runs, the data rows (with a trailing spinner during a refresh), or
 * an inline error. Sections are joined by a 12dp spacer, a divider and another 12dp spacer.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.state.AboutUiState
import com.cymezo.iscollector_rfid.ui.theme.AppBorder
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary
import java.util.Locale

// Content of the "About" card: version, language and the registered account details.
internal class AboutCardContent(
    private val locale: Locale,
    private val hasDisplayData: Boolean,
    private val accountNameToShow: String?,
    private val accountIdToShow: Int?,
    private val branchNameToShow: String?,
    private val uiStateDelegate: State<AboutUiState>
) {
    /**
     * The operator lets a caller invoke an instance like a composable lambda. Reading
     * uiStateDelegate.value inside this function subscribes the composition to that State.
     */
    @Composable
    operator fun invoke() {
        // The 20dp padding frames the whole card. Rows stack vertically in the order the calls
        // appear.
        Column(modifier = Modifier.padding(20.dp)) {
            AboutRow(stringResource(R.string.version_label), "1.01 001")
            Spacer(
                Modifier.height(
                    12.dp
                )
            )
            HorizontalDivider(
                color = AppBorder
            )
            Spacer(
                Modifier.height(
                    12.dp
                )
            )
            // toLanguageTag yields a BCP 47 tag. For example, a locale built from "pt" and "BR"
            // shows as "pt-BR".
            AboutRow(
                stringResource(R.string.language_label),
                locale.toLanguageTag()
            )
            Spacer(
                Modifier.height(
                    12.dp
                )
            )
            HorizontalDivider(
                color = AppBorder
            )
            Spacer(
                Modifier.height(
                    12.dp
                )
            )
            // The label with a bare spinner appears only while loading with nothing yet to show.
            // If display data already exists during loading, the else branch shows that data and
            // appends a spinner at the end instead.
            if (uiStateDelegate.value.isLoading && !hasDisplayData) {
                Text(
                    text = stringResource(id = R.string.registered_account_label),
                    color = AppTextSecondary,
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(
                    Modifier.height(8.dp)
                )
                CircularProgressIndicator()
            } else {
                if (hasDisplayData) {
                    // A null or blank name, such as "   ", falls to the label-plus-dash
                    // placeholder. That way the registered-account label is always drawn whenever
                    // display data exists.
                    if (accountNameToShow != null && !accountNameToShow.isBlank()) {
                        AboutRow(
                            stringResource(R.string.registered_account_label),
                            accountNameToShow
                        )
                    } else {
                        Text(
                            text = stringResource(
                                id = R.string.registered_account_label
                            ),
                            color = AppTextSecondary,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        Spacer(
                            Modifier.height(
                                4.dp
                            )
                        )
                        Text(
                            text = "-",
                            color = AppTextPrimary,
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                    // Each optional row carries its own leading separator, so a missing ID or
                    // branch leaves no orphan divider. The ID is formatted with toString, so 42
                    // shows as "42".
                    if (accountIdToShow != null) {
                        Spacer(
                            Modifier.height(
                                12.dp
                            )
                        )
                        HorizontalDivider(
                            color = AppBorder
                        )
                        Spacer(
                            Modifier.height(
                                12.dp
                            )
                        )
                        AboutRow(
                            stringResource(R.string.account_id_label),
                            accountIdToShow.toString()
                        )
                    }
                    // Only null hides the branch row. An empty or blank branch name still draws
                    // the label with an empty value.
                    if (branchNameToShow != null) {
                        Spacer(
                            Modifier.height(
                                12.dp
                            )
                        )
                        HorizontalDivider(
                            color = AppBorder
                        )
                        Spacer(
                            Modifier.height(
                                12.dp
                            )
                        )
                        AboutRow(
                            stringResource(R.string.branch_label),
                            branchNameToShow
                        )
                    }
                    // This covers a refresh in progress while earlier data is already displayed.
                    // The spinner goes below the last row instead of replacing the content.
                    if (uiStateDelegate.value.isLoading) {
                        Spacer(
                            Modifier.height(
                                12.dp
                            )
                        )
                        HorizontalDivider(
                            color = AppBorder
                        )
                        Spacer(
                            Modifier.height(
                                12.dp
                            )
                        )
                        CircularProgressIndicator()
                    }
                } else {
                    // With no display data and no load running, the section shows content only
                    // when showInlineError is set and the message is non-blank. Otherwise nothing
                    // is drawn below the language row's divider.
                    if (uiStateDelegate.value.showInlineError) {
                        // The blank check runs on this local copy. The Text below reads the state
                        // again and guards that read with orEmpty.
                        val errorMessage = uiStateDelegate.value.errorMessage
                        if (errorMessage != null && !errorMessage.isBlank()) {
                            Text(
                                text = stringResource(id = R.string.registered_account_label),
                                color = AppTextSecondary,
                                style = MaterialTheme.typography.bodyMedium
                            )
                            Spacer(
                                Modifier.height(
                                    4.dp
                                )
                            )
                            Text(
                                text = uiStateDelegate.value.errorMessage.orEmpty(),
                                color = MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    }
                }
            }
        }
    }

}

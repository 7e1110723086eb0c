/*
 * Renders the descriptions screen body from a DescriptionsUiState as one of three mutually
 * exclusive views: download progress, the idle prompt, or the result of the last download. The
 * caller owns the ui state and the list-dialog flag, and both are passed in as State holders, so
 * this code only reads one and writes the other. Buttons send work back through
 * viewModel.downloadDescriptions(), and the screen changes view only when a new uiState arrives.
 * Opening the list dialog happens by setting the shared flag, which the caller observes.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.state.DescriptionsUiState
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary
import com.cymezo.iscollector_rfid.ui.viewmodel.DescriptionsViewModel

/**
 * Body of the descriptions screen: shows download progress while loading, the idle
 * actions before any download, or the result (count, error and actions) afterwards.
 */
@Composable
internal fun DescriptionsCardContent(
    uiStateState: State<DescriptionsUiState>,
    showListDialogState: MutableState<Boolean>,
    viewModel: DescriptionsViewModel,
) {
    // Reading through the delegate subscribes this composable to uiStateState, so any new state
    // from the caller triggers recomposition.
    val uiState by uiStateState
    // Assigning to showListDialog writes straight into the caller's MutableState, which lets the
    // button clicks below open a dialog that this function never draws itself.
    var showListDialog by showListDialogState
                            Column(
                                modifier = Modifier.padding(20.dp),
                                verticalArrangement = Arrangement.spacedBy(12.dp),
                            ) {
                                // isLoading is checked first and wins over every other field, so a
                                // new download hides any earlier success or error until loading
                                // ends.
                                if (uiState.isLoading) {
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                                    ) {
                                        CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                                        Text(
                                            text = stringResource(R.string.descriptions_loading),
                                            color = AppTextSecondary,
                                            style = MaterialTheme.typography.bodyMedium,
                                        )
                                    }
                                    // A positive total gives a determinate bar; zero or a negative
                                    // total means the size is unknown.
                                    if (uiState.totalExpected > 0) {
                                        // The ratio is clamped so a count beyond the expected
                                        // total still fills the bar and never overflows it, for
                                        // example 150 of 400 gives 0.375 and 450 of 400 gives 1.0;
                                        // the lambda form reads the values at draw time.
                                        LinearProgressIndicator(
                                            progress = { (uiState.downloadedCount.toFloat() / uiState.totalExpected.toFloat()).coerceIn(0f, 1f) },
                                            modifier = Modifier.fillMaxWidth(),
                                        )
                                    } else {
                                        // Without a known total the bar animates indefinitely,
                                        // which also avoids a division by zero.
                                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                                    }
                                    // The format arguments are page, downloaded count and total,
                                    // in that order; the total becomes "?" while unknown, for
                                    // example page 3, 150 downloaded, "?".
                                    Text(
                                        text = stringResource(
                                            R.string.descriptions_progress,
                                            uiState.currentPage,
                                            uiState.downloadedCount,
                                            if (uiState.totalExpected > 0) uiState.totalExpected.toString() else "?",
                                        ),
                                        color = AppTextSecondary,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                } else if (!uiState.isSuccess && uiState.errorMessage == null) {
                                    // The idle state is not loading, not successful and has no
                                    // error, which is the state before any download; the
                                    // stored-count heading appears only when earlier data is
                                    // already saved.
                                    if (uiState.storedCount > 0) {
                                        Text(
                                            text = stringResource(R.string.descriptions_stored_count, uiState.storedCount),
                                            color = AppTextPrimary,
                                            style = MaterialTheme.typography.titleMedium,
                                            fontWeight = FontWeight.SemiBold,
                                        )
                                        Spacer(modifier = Modifier.height(4.dp))
                                    }
                                    Text(
                                        text = stringResource(R.string.descriptions_idle_message),
                                        color = AppTextSecondary,
                                        style = MaterialTheme.typography.bodyMedium,
                                    )
                                    Spacer(modifier = Modifier.height(4.dp))
                                    // This only asks the view model to download; the switch to the
                                    // progress view depends on the view model publishing a loading
                                    // state.
                                    Button(onClick = { viewModel.downloadDescriptions() }, modifier = Modifier.fillMaxWidth()) {
                                        Text(stringResource(R.string.btn_download_descriptions))
                                    }
                                    // The view button appears only when stored data exists, so the
                                    // dialog is never opened onto an empty list from the idle
                                    // view.
                                    if (uiState.storedCount > 0) {
                                        OutlinedButton(
                                            onClick = { showListDialog = true },
                                            modifier = Modifier.fillMaxWidth(),
                                        ) {
                                            Text(stringResource(R.string.btn_view_descriptions))
                                        }
                                    }
                                } else {
                                    // This branch is reached on success or when an error message
                                    // is present; the downloaded count is still shown after an
                                    // error, reporting how far the download got.
                                    Text(
                                        text = stringResource(R.string.descriptions_total_downloaded, uiState.downloadedCount),
                                        color = AppTextPrimary,
                                        style = MaterialTheme.typography.titleMedium,
                                        fontWeight = FontWeight.SemiBold,
                                    )
                                    // The error text appears only when errorMessage is non-null,
                                    // in the theme's error colour.
                                    uiState.errorMessage?.let {
                                        Text(
                                            text = it,
                                            color = MaterialTheme.colorScheme.error,
                                            style = MaterialTheme.typography.bodyMedium,
                                        )
                                    }
                                    // Viewing the list is offered only after a successful
                                    // download; an error result shows only the retry button below.
                                    if (uiState.isSuccess) {
                                        Button(
                                            onClick = { showListDialog = true },
                                            modifier = Modifier.fillMaxWidth(),
                                        ) {
                                            Text(stringResource(R.string.btn_view_descriptions))
                                        }
                                    }
                                    // The download button stays available in every result, so the
                                    // user can retry after an error or refresh after a success.
                                    OutlinedButton(
                                        onClick = { viewModel.downloadDescriptions() },
                                        modifier = Modifier.fillMaxWidth(),
                                    ) {
                                        Text(stringResource(R.string.btn_download_descriptions))
                                    }
                                }
                            }
}

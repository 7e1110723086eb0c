/*
 * Renders the home screen from callbacks and state that the caller supplies, and keeps no state of
 * its own. A single invoke call with the surrounding padding draws a padded gradient container
 * holding a vertically scrollable column. The column shows an account card first, then a
 * quick-actions card with five buttons in fixed order: UHF scan, checks, inventories, UHF locate
 * and identify tag. Each button passes its click straight to the matching constructor lambda, so
 * navigation and side effects stay with the caller.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.DocumentScanner
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.data.model.session.AccountSession
import com.cymezo.iscollector_rfid.ui.components.AppSurfaceCard
import com.cymezo.iscollector_rfid.ui.components.GradientScreenContainer
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary

/**
 * Every field is captured once at construction and never reassigned, so each call to invoke draws
 * from the same callbacks, scroll state and session holder.
 */
internal class HomeScreenBody(
    private val scrollState: ScrollState,
    private val isRegistered: Boolean,
    private val onRegisterClick: () -> Unit,
    private val session: State<AccountSession?>,
    private val onUhfScanClick: () -> Unit,
    private val onChecksClick: () -> Unit,
    private val onInventoriesClick: () -> Unit,
    private val onUhfLocateClick: () -> Unit,
    private val onIdentifyTagClick: () -> Unit,
) {

    /**
     * As an operator, invoke lets an instance be called like a function, instance(paddingValues),
     * so it can be used wherever a composable taking PaddingValues is expected.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // The incoming padding is applied first, so the container fills only the area left inside
        // those insets.
        GradientScreenContainer(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize(),
        ) {
            // Scrolling uses the caller's ScrollState, so the scroll position lives outside this
            // class and is kept when invoke runs again; the column may be taller than the screen.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState),
            ) {
                AppSurfaceCard(modifier = Modifier.fillMaxWidth()) {
                    // The session is read here, so a new session recomposes the status card.
                    DeviceStatusBox(
                        isRegistered = isRegistered,
                        accountName = session.value?.accountname,
                        branchName = session.value?.branchname,
                        onClick = onRegisterClick,
                    )
                }

                // An 18dp gap separates the account card from the quick-actions card.
                Spacer(modifier = Modifier.height(18.dp))

                // Quick actions
                AppSurfaceCard(modifier = Modifier.fillMaxWidth()) {
                    // The quick-actions content gets 20dp of inner padding on all sides, inside
                    // the card.
                    Column(modifier = Modifier.padding(20.dp)) {
                        Text(
                            text = stringResource(R.string.quick_actions_title),
                            color = AppTextPrimary,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.titleMedium,
                        )

                        // A 14dp gap sits between the title and the first button, which is
                        // slightly wider than the 12dp gaps between buttons.
                        Spacer(modifier = Modifier.height(14.dp))

                        // The click goes directly to onUhfScanClick with no guard or debounce, so
                        // every tap invokes the callback.
                        QuickActionButton(
                            title = stringResource(R.string.uhf_scan_title),
                            description = stringResource(R.string.uhf_scan_description),
                            icon = Icons.Default.DocumentScanner,
                            onClick = onUhfScanClick,
                        )

                        Spacer(modifier = Modifier.height(12.dp))

                        // The same pattern applies here: each button's onClick is the matching
                        // constructor lambda, unchanged.
                        QuickActionButton(
                            title = stringResource(R.string.checks_title),
                            description = stringResource(R.string.checks_description),
                            icon = Icons.Default.Checklist,
                            onClick = onChecksClick,
                        )

                        Spacer(modifier = Modifier.height(12.dp))

                        QuickActionButton(
                            title = stringResource(R.string.inventories_title),
                            description = stringResource(R.string.inventories_description),
                            icon = Icons.Default.Inventory2,
                            onClick = onInventoriesClick,
                        )

                        Spacer(modifier = Modifier.height(12.dp))

                        QuickActionButton(
                            title = stringResource(R.string.uhf_locate_title),
                            description = stringResource(R.string.uhf_locate_description),
                            icon = Icons.Default.MyLocation,
                            onClick = onUhfLocateClick,
                        )

                        Spacer(modifier = Modifier.height(12.dp))

                        QuickActionButton(
                            title = stringResource(R.string.identify_tag_title),
                            description = stringResource(R.string.identify_tag_description),
                            icon = Icons.Default.Search,
                            onClick = onIdentifyTagClick,
                        )
                    }
                }

                // A trailing 16dp spacer leaves room below the last card at the bottom of the
                // scrolled content.
                Spacer(modifier = Modifier.height(16.dp))

            }
        }
    }
}

/*
 * Builds the navigation drawer for the home screen: a header with the logo, the app name and the
 * account line, then a scrollable list of actions, then a version footer. The caller supplies the
 * registration flag and session state for the header, and the drawer state and coroutine scope
 * used to close the drawer. Each action is given its own click callback. Every action follows the
 * same sequence: start closing the drawer, then hand control to the caller's callback, which
 * decides where to navigate.
 */
package com.cymezo.iscollector_rfid.ui.screens

import android.content.Context

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.DocumentScanner
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.DrawerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.data.model.session.AccountSession
import com.cymezo.iscollector_rfid.ui.theme.AppBorder
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The ColumnScope receiver lets the caller place this drawer directly inside its own column, such
 * as a drawer sheet. Everything visible is drawn inside the inner Column, so the modifiers below
 * are resolved against that layout.
 */
@Composable
internal fun ColumnScope.HomeDrawerContent(
    isRegistered: Boolean,
    sessionState: State<AccountSession?>,
    scope: CoroutineScope,
    drawerState: DrawerState,
    onUhfScanClick: () -> Unit,
    onChecksClick: () -> Unit,
    onInventoriesClick: () -> Unit,
    onUhfLocateClick: () -> Unit,
    onIdentifyTagClick: () -> Unit,
    onSendDataClick: () -> Unit,
    onDescriptionsClick: () -> Unit,
    onRegisterClick: () -> Unit,
    onAboutClick: () -> Unit,
    context: Context
) {
    // The status-bar and navigation-bar padding keeps the header and the version footer out from
    // under the system bars, while fillMaxSize lets the action list below claim the leftover
    // height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        // Header com logo + dados da conta
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 18.dp)
        ) {
            Image(
                painter = painterResource(id = R.drawable.logo_is),
                contentDescription = stringResource(R.string.app_name),
                modifier = Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(12.dp)),
                contentScale = ContentScale.Crop
            )

            Spacer(Modifier.height(14.dp))

            Text(
                text = stringResource(R.string.app_name),
                color = AppTextPrimary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleLarge
            )

            Spacer(Modifier.height(4.dp))

            // Reading sessionState.value during composition subscribes this text to the session,
            // so it recomposes when the account changes. If the session or its name is null,
            // orEmpty turns it into an empty string and the line renders blank. The not-registered
            // message is used only when isRegistered is false, whatever the session holds.
            val accountText = if (isRegistered)
                sessionState.value?.accountname.orEmpty()
            else
                stringResource(R.string.home_status_not_registered)

            Text(
                text = accountText,
                color = AppTextSecondary,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        // The divider is inset 16 dp on each side, so it is narrower than the 20 dp padded header
        // text above it.
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 16.dp),
            color = AppBorder
        )

        // The list that follows gets weight(1f) from the outer column, so it takes all height left
        // between the header and the footer and scrolls inside it. With many entries on a short
        // screen, the version footer stays pinned at the bottom instead of being pushed off.
        Spacer(Modifier.height(8.dp))

        // Ações
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
        ) {
            // drawerState.close() is a suspend call that animates, so it runs in a launched
            // coroutine. The callback then runs at once without waiting for the animation to
            // finish, which means navigation starts while the drawer is still sliding shut. Every
            // entry below repeats this pattern.
            DrawerAction(
                label = stringResource(R.string.uhf_scan_title),
                icon = Icons.Filled.DocumentScanner,
                onClick = {
                    scope.launch { drawerState.close() }
                    onUhfScanClick()
                }
            )
            DrawerAction(
                label = stringResource(R.string.checks_title),
                icon = Icons.Filled.Checklist,
                onClick = {
                    scope.launch { drawerState.close() }
                    onChecksClick()
                }
            )
            DrawerAction(
                label = stringResource(R.string.inventories_title),
                icon = Icons.Filled.Inventory2,
                onClick = {
                    scope.launch { drawerState.close() }
                    onInventoriesClick()
                }
            )

            DrawerAction(
                label = stringResource(R.string.uhf_locate_title),
                icon = Icons.Filled.MyLocation,
                onClick = {
                    scope.launch { drawerState.close() }
                    onUhfLocateClick()
                }
            )

            DrawerAction(
                label = stringResource(R.string.identify_tag_title),
                icon = Icons.Filled.Search,
                onClick = {
                    scope.launch { drawerState.close() }
                    onIdentifyTagClick()
                }
            )

            // This entry shows a history icon but is labelled with the send-data string and calls
            // onSendDataClick.
            DrawerAction(
                label = stringResource(R.string.send_data),
                icon = Icons.Filled.History,
                onClick = {
                    scope.launch { drawerState.close() }
                    onSendDataClick()
                }
            )
 
            DrawerAction(
                 label = stringResource(R.string.descriptions_title),
                 icon = Icons.Filled.Download,
                 onClick = {
                     scope.launch { drawerState.close() }
                     onDescriptionsClick()
                 }
             )


            // The register entry is shown whether or not isRegistered is true, so the caller's
            // onRegisterClick handles both the first registration and changes to an existing one.
            DrawerAction(
                label = stringResource(R.string.register_device_account),
                icon = Icons.Filled.Person,
                onClick = {
                    scope.launch { drawerState.close() }
                    onRegisterClick()
                }
            )

            DrawerAction(
                label = stringResource(R.string.about),
                icon = Icons.Filled.Info,
                onClick = {
                    scope.launch { drawerState.close() }
                    onAboutClick()
                }
            )


            // The 8 dp spacer sits inside the scrolling column, so it adds space after the last
            // action rather than above the footer divider.
            Spacer(Modifier.height(8.dp))
        }

        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 16.dp),
            color = AppBorder
        )

        // The version text is the localized label joined to a literal written in this call. It is
        // not read from any build setting, so it changes only when this literal is edited.
        Text(
            text = stringResource(R.string.version_label) + " 1.01 001",
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
            color = AppTextSecondary,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

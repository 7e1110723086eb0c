/*
 * Builds the home screen by resolving the localized title and passing it to AppScreenScaffold with
 * a drawer and a body. The coroutine scope and drawerState go only to the drawer, and the other
 * arguments, including the session state and five click callbacks, go only to the body; the
 * function keeps no state of its own.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.data.model.session.AccountSession
import com.cymezo.iscollector_rfid.ui.components.AppScreenScaffold
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun HomeScreenContent(
    scope: CoroutineScope,
    drawerState: DrawerState,
    scrollState: ScrollState,
    isRegistered: Boolean,
    onRegisterClick: () -> Unit,
    session: State<AccountSession?>,
    onUhfScanClick: () -> Unit,
    onChecksClick: () -> Unit,
    onInventoriesClick: () -> Unit,
    onUhfLocateClick: () -> Unit,
    onIdentifyTagClick: () -> Unit,
) {
    // The menu button opens the drawer; the body is HomeScreenBody drawn inside the
    // scaffold's padding.
    AppScreenScaffold(title = stringResource(
        R.string.home), navigationIcon = {
            IconButton(onClick = { scope.launch { drawerState.open() } }) {
                Icon(Icons.Default.Menu, contentDescription = stringResource(R.string.open_menu))
            }
        }, content = { HomeScreenBody(scrollState = scrollState, isRegistered = isRegistered, onRegisterClick = onRegisterClick, session = session, onUhfScanClick = onUhfScanClick, onChecksClick = onChecksClick, onInventoriesClick = onInventoriesClick, onUhfLocateClick = onUhfLocateClick, onIdentifyTagClick = onIdentifyTagClick)(it) })
}

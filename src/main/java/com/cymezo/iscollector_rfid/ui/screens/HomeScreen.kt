/*
 * Builds the app's home screen: a modal navigation drawer wrapped around the main content, both
 * driven by one session value read from persisted storage. HomeScreen collects that session into
 * Compose state and derives a registered flag from whether an account name exists. It hands the
 * flag, the session, the drawer state and one coroutine scope to both the drawer content and the
 * main content, so both sides show the same registration status and can control the same drawer.
 * No navigation happens here; every tap is forwarded to a callback the caller supplies. Small
 * private composables draw drawer rows, a registration status card and large action buttons in the
 * app's theme colours.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.data.local.SessionDataStore
import com.cymezo.iscollector_rfid.data.model.session.AccountSession
import com.cymezo.iscollector_rfid.ui.theme.AppPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppPrimarySoft
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary
import com.cymezo.iscollector_rfid.ui.theme.AppWhite

/**
 * Root home composable: it owns the drawer, scroll and session state, and passes the navigation
 * callbacks through to the drawer and content unchanged.
 */
@Composable
fun HomeScreen(
    onAboutClick: () -> Unit,
    onRegisterClick: () -> Unit,
    onSendDataClick: () -> Unit,
    onUhfScanClick: () -> Unit,
    onUhfLocateClick: () -> Unit,
    onDescriptionsClick: () -> Unit,
    onIdentifyTagClick: () -> Unit,
    onChecksClick: () -> Unit,
    onInventoriesClick: () -> Unit
) {
    // --- DrawerState / Scope ---
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // One scope is shared by the drawer and the content so click handlers there can call the
    // suspending DrawerState open and close functions on the same drawer.
    val scope = rememberCoroutineScope()

    // --- Estado de scroll ---
    val scrollState = rememberScrollState()

    // --- Contexto e sessão ---
    val context = LocalContext.current
    // The application context outlives the activity, so the produceState key below stays the same
    // across activity recreation and collection is not restarted needlessly.
    val appContext = context.applicationContext
    // The value starts as null, so the first frames render as not registered until the flow emits.
    // Each emission replaces the value and triggers recomposition, and collection stops when this
    // composable leaves the composition.
    val session = produceState<AccountSession?>(initialValue = null, key1 = appContext) {
        SessionDataStore(appContext)
            .sessionFlow
            .collect { value = it }
    }
    // Only a non-null account name counts. A blank name still yields true here, while
    // DeviceStatusBox hides blank names.
    val isRegistered = session.value?.accountname != null

    // The same drawerState drives the drawer and is also handed to the content, so a menu button
    // in the content and a row in the drawer act on one open or closed state.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet { HomeDrawerContent(
                isRegistered = isRegistered,
                sessionState = session,
                scope = scope,
                drawerState = drawerState,
                context = appContext,
                onAboutClick = onAboutClick,
                onRegisterClick = onRegisterClick,
                onSendDataClick = onSendDataClick,
                onUhfScanClick = onUhfScanClick,
                onUhfLocateClick = onUhfLocateClick,
                onDescriptionsClick = onDescriptionsClick,
                onIdentifyTagClick = onIdentifyTagClick,
                onChecksClick = onChecksClick,
                onInventoriesClick = onInventoriesClick
            ) }
        }
    ) {
        // scrollState is remembered at this level, so the content's scroll position survives
        // recomposition of the content.
        HomeScreenContent(
            isRegistered = isRegistered,
            session = session,
            scope = scope,
            drawerState = drawerState,
            scrollState = scrollState,
            onRegisterClick = onRegisterClick,
            onUhfScanClick = onUhfScanClick,
            onUhfLocateClick = onUhfLocateClick,
            onChecksClick = onChecksClick,
            onInventoriesClick = onInventoriesClick,
            onIdentifyTagClick = onIdentifyTagClick
        )
    }
}

// ---------------------------------------------------------
// COMPONENTES REUTILIZÁVEIS: DRAWER, STATUS, BOTÕES
// ---------------------------------------------------------
@Composable
internal fun DrawerAction(
    label: String,
    icon: ImageVector,
    onClick: () -> Unit
) {
    // selected is always false, so every row renders with the transparent unselected background
    // and no item is marked as current. The icon has no content description because the label text
    // already names the action.
    NavigationDrawerItem(
        label = {
            Text(
                text = label,
                color = AppTextPrimary,
                style = MaterialTheme.typography.bodyMedium
            )
        },
        selected = false,
        onClick = onClick,
        icon = {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = AppPrimary
            )
        },
        colors = NavigationDrawerItemDefaults.colors(
            selectedContainerColor = AppPrimarySoft,
            unselectedContainerColor = Color.Transparent
        )
    )
}

/**
 * Rounded status card that shows whether the device is registered, with the account and branch
 * names when present. Passing a null onClick makes it non-interactive.
 */
@Composable
internal fun DeviceStatusBox(
    isRegistered: Boolean,
    accountName: String?,
    branchName: String?,
    onClick: (() -> Unit)?
) {
    val containerColor = if (isRegistered) {
        AppPrimarySoft
    } else {
        // At alpha 0.4 the error container is a soft warning tint behind the error-coloured icon
        // and heading.
        MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.4f)
    }
    val tint = if (isRegistered) AppPrimary else MaterialTheme.colorScheme.error

    // Clipping before clickable keeps the ripple inside the 18dp rounded corners. The Surface gets
    // the same shape so its background matches the clip.
    val baseModifier = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(18.dp))

    // clickable is added only when a callback exists, so a null callback gives no ripple, no focus
    // and no button semantics.
    val clickableModifier = if (onClick != null) {
        baseModifier.clickable { onClick() }
    } else {
        baseModifier
    }

    Surface(
        modifier = clickableModifier,
        shape = RoundedCornerShape(18.dp),
        color = containerColor
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = if (isRegistered) Icons.Filled.CheckCircle else Icons.Filled.ErrorOutline,
                contentDescription = null,
                tint = tint,
                modifier = Modifier.size(28.dp)
            )
            Spacer(Modifier.width(12.dp))
            // The registered branch lists the heading plus whichever names exist. The unregistered
            // branch always shows a fixed heading and a hint.
            if (isRegistered) {
                Column {
                    Text(
                        text = stringResource(R.string.home_status_registered),
                        color = AppTextPrimary,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold
                    )
                    // Blank or null names are skipped rather than drawn as empty lines, so a
                    // registered session with no names shows only the heading.
                    if (!accountName.isNullOrBlank()) {
                        Text(
                            text = accountName,
                            color = AppTextPrimary,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    if (!branchName.isNullOrBlank()) {
                        Text(
                            text = branchName,
                            color = AppTextSecondary,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            } else {
                Column {
                    Text(
                        text = stringResource(R.string.home_status_not_registered),
                        color = MaterialTheme.colorScheme.error,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleSmall
                    )
                    Text(
                        text = stringResource(R.string.home_status_not_registered_hint),
                        color = AppTextSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}

/**
 * Full-width button with an icon, a bold title and an optional description. primary switches it
 * between the filled accent style and the soft style.
 */
@Composable
internal fun QuickActionButton(
    title: String,
    description: String,
    icon: ImageVector,
    onClick: () -> Unit,
    primary: Boolean = false
) {
    // For example, primary = true gives an AppPrimary background with white text and icon, and
    // false gives an AppPrimarySoft background with AppPrimary content.
    val containerColor = if (primary) AppPrimary else AppPrimarySoft
    val contentColor = if (primary) AppWhite else AppPrimary

    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = contentColor
        ),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp)
    ) {
        // Modifier order matters here: size(36) then padding(6) leaves a 24dp area for the glyph
        // inside a 36dp box.
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = if (primary) AppWhite else AppPrimary,
            modifier = Modifier
                .size(36.dp)
                .clip(RoundedCornerShape(8.dp))
                .padding(6.dp)
        )
        Spacer(Modifier.width(14.dp))
        // weight(1f) makes the text column take the width left after the icon and spacer, so long
        // titles wrap instead of pushing past the button edge.
        Column(
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text = title,
                color = if (primary) AppWhite else AppTextPrimary,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold
            )
            // With a blank description, only the title is shown and the button is shorter.
            if (description.isNotBlank()) {
                Text(
                    text = description,
                    color = if (primary) AppWhite.copy(alpha = 0.8f) else AppTextSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/*
 * Shows the registration confirmation. It reads the four values that the preceding registration
 * destination left in its saved state, and it offers one callback that returns to "home". The
 * values are read from previousBackStackEntry on every composition, so they are found only while
 * the registering entry sits directly beneath this one.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.ui.screens.DeviceRegisteredScreen

internal class DeviceRegisteredRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // If there is no previous entry, or a key was never set, each safe call yields null.
        val accountId = navController.previousBackStackEntry?.savedStateHandle?.get<Int>("accountId")
        val accountName = navController.previousBackStackEntry?.savedStateHandle?.get<String>("accountName")
        val branchName = navController.previousBackStackEntry?.savedStateHandle?.get<String>("branchName")
        // deviceId falls back to an empty string when absent, so DeviceRegisteredScreen always
        // gets a non-null id, while the other three may be null.
        val deviceId = navController.previousBackStackEntry?.savedStateHandle?.get<String>("deviceId") ?: ""
        DeviceRegisteredScreen(
            onBackClick = {
                // popUpTo("home") with inclusive false removes the entries above home and keeps
                // home itself, and launchSingleTop prevents a second home entry from being stacked
                // on top.
                navController.navigate("home") {
                    popUpTo("home") { inclusive = false }
                    launchSingleTop = true
                }
            },
            accountId = accountId,
            accountName = accountName,
            branchName = branchName,
            deviceId = deviceId
        )
    }
}

/*
 * Shows the registration confirmation. It reads the four values that the preceding registration
 * destination left in its saved state, and it offers one callback that returns to "home". The
 * values are read from previousBackStackEntry on every composition, so they are found only while
 * the registering entry sits directly beneath this one.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.ui.screens.DeviceRegisteredScreen

internal class DeviceRegisteredRoute(
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        changed: Int
    ) {
        if (isTraceInProgress()) {
            traceEventStart(-1140952648, changed, -1, "com.cymezo.iscollector_rfid.ui.navigation.AppNavigation.<anonymous>.<anonymous>.<anonymous> (AppNavigation.kt:337)")
        }
        // If there is no previous entry, or a key was never set, each safe call yields null.
        val accountId = navController.previousBackStackEntry?.savedStateHandle?.get<Int>("accountId")
        val accountName = navController.previousBackStackEntry?.savedStateHandle?.get<String>("accountName")
        val branchName = navController.previousBackStackEntry?.savedStateHandle?.get<String>("branchName")
        // deviceId falls back to an empty string when absent, so DeviceRegisteredScreen always
        // gets a non-null id, while the other three may be null.
        val deviceId = navController.previousBackStackEntry?.savedStateHandle?.get<String>("deviceId") ?: ""
        composer.startReplaceGroup(1457177684)
        val invalidHome = composer.changedInstance(navController)
        var rememberedHome = composer.rememberedValue()
        if (invalidHome || rememberedHome == Composer.Empty) {
            rememberedHome = fun() {
                // popUpTo("home") with inclusive false removes the entries above home and keeps
                // home itself, and launchSingleTop prevents a second home entry from being stacked
                // on top.
                navController.navigate("home") {
                    popUpTo("home") { inclusive = false }
                    launchSingleTop = true
                }
            }
            composer.updateRememberedValue(rememberedHome)
        }
        val onGoHome = rememberedHome as Function0<Unit>
        composer.endReplaceGroup()
        DeviceRegisteredScreen(
            onGoHome,
            accountId,
            accountName,
            branchName,
            deviceId,
            composer,
            0,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

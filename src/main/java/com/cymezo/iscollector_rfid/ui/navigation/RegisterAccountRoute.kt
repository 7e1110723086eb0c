/*
 * Renders the account registration destination and supplies it with a back callback, a result
 * callback and a no-op action. Back pops the stack. The result callback saves the four account
 * values on the current entry and then opens "deviceRegistered", where they are read back from the
 * previous entry.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.ui.screens.RegisterAccountScreen

internal class RegisterAccountRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        RegisterAccountScreen(
            onBackClick = { navController.popBackStack() },
            // Pass the registration result on to the next destination through the saved state
            onRegisterClick = { accountId, accountName, branchName, deviceId ->
                // The saved-state handle is per back-stack entry, so each registration ends by
                // overwriting the same four keys on whichever entry is current, never on a shared
                // store.
                navController.currentBackStackEntry?.savedStateHandle?.set("accountId", accountId)
                navController.currentBackStackEntry?.savedStateHandle?.set("accountName", accountName)
                navController.currentBackStackEntry?.savedStateHandle?.set("branchName", branchName)
                navController.currentBackStackEntry?.savedStateHandle?.set("deviceId", deviceId)
                navController.navigate("deviceRegistered")
            },
            onWebsiteClick = {}
        )
    }
}

/*
 * Renders the registration entry destination and wires its buttons to navigation. Back pops the
 * stack, two callbacks push the "registerToken" and "registerAccount" routes, and the result
 * callback stores the account data on the current back-stack entry before moving to
 * "deviceRegistered".
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.ui.screens.RegisterScreen

internal class RegisterRoute(
    private val navController: NavHostController
) {
    /**
     * Called by the navigation host each time this destination is composed; scope and
     * backStackEntry are received but not read here.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        RegisterScreen(
            onBackClick = { navController.popBackStack() },
            onInformTokenClick = { navController.navigate("registerToken") },
            onCreateAccountClick = { navController.navigate("registerAccount") },
            // Pass the registration result on to the next destination through the saved state
            onDeviceAlreadyRegistered = { accountId, accountName, branchName, deviceId ->
                // The four values must be written before navigate: afterwards
                // currentBackStackEntry is the new "deviceRegistered" entry, whose
                // previousBackStackEntry is this one, and that is where DeviceRegisteredRoute
                // reads them. With no current entry the safe calls skip the writes, but navigation
                // still happens.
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

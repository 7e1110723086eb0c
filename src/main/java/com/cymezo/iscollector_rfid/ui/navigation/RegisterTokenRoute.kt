/*
 * Renders the token registration destination with two callbacks. Back pops the stack. The result
 * callback writes account id, account name, branch name and device id into the current entry's
 * saved state, then navigates to "deviceRegistered".
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.ui.screens.RegisterTokenScreen

internal class RegisterTokenRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // websiteUrl is left to its default.
        RegisterTokenScreen(
            onBackClick = { navController.popBackStack() },
            // Pass the registration result on to the next destination through the saved state
            onRegisterTokenClick = { accountId, accountName, branchName, deviceId ->
                // Writing before navigate matters: once "deviceRegistered" is pushed, this entry
                // becomes its previous entry, and the values are read back from there. A null
                // accountId, accountName or branchName is stored as null.
                navController.currentBackStackEntry?.savedStateHandle?.set("accountId", accountId)
                navController.currentBackStackEntry?.savedStateHandle?.set("accountName", accountName)
                navController.currentBackStackEntry?.savedStateHandle?.set("branchName", branchName)
                navController.currentBackStackEntry?.savedStateHandle?.set("deviceId", deviceId)
                navController.navigate("deviceRegistered")
            }
        )
    }
}

/*
 * Renders the send-data destination: SendDataScreen with a back callback that pops the back
 * stack.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.ui.screens.SendDataScreen

internal class SendDataRoute(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        SendDataScreen(onBack = { navController.popBackStack() })
    }
}

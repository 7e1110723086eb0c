/*
 * Renders the UHF locate destination: it hands UhfLocateScreen a back callback that pops the back
 * stack.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.ui.screens.UhfLocateScreen

internal class UhfLocateRoute(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        UhfLocateScreen(
            onNavigateBack = { navController.popBackStack() }
        )
    }
}

/*
 * Renders the identify-tag destination: it passes IdentifyTagScreen a back callback that pops the
 * stack.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.ui.screens.IdentifyTagScreen

internal class IdentifyTagRoute(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        // Back navigation from the screen goes through popBackStack, which removes this
        // destination and returns to the entry below it.
        IdentifyTagScreen(onBackClick = { navController.popBackStack() })
    }
}

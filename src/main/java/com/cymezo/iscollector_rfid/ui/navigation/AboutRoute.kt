/*
 * Hosts the about destination. It gives AboutScreen a back callback that pops the navigation
 * stack.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.ui.screens.AboutScreen

internal class AboutRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // fallbackAccountName is left to its default (null), so AboutScreen receives only the back
        // callback from this route.
        AboutScreen(onBackClick = { navController.popBackStack() })
    }
}

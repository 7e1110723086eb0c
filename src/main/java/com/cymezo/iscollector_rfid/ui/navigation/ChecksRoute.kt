/*
 * Shows the checks list screen for a navigation destination. Back pops the stack, and choosing a
 * check opens its scan-counting route.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.ui.screens.ChecksScreen

internal class ChecksRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Choosing check id 7 navigates to scanCounting/7 on top of this entry, so popping from
        // there returns to this list.
        ChecksScreen(
            onBack = { navController.popBackStack() },
            onCheckClick = { idCheckCounting -> navController.navigate(Routes.scanCounting(idCheckCounting)) }
        )
    }
}

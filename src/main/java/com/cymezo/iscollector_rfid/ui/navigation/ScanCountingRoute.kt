/*
 * Reads the check-counting id from the back stack entry and shows the counting scan screen, whose
 * back action pops the stack.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.ui.screens.ScanCountingScreen

internal class ScanCountingRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // This key must match the {idCheckCounting} placeholder in Routes.SCAN_COUNTING, or the
        // read falls back to Bundle.getInt's default.
        val idCheckCounting = backStackEntry.arguments?.getInt("idCheckCounting") ?: return
        ScanCountingScreen(
            idCheckCounting = idCheckCounting,
            onBack = { navController.popBackStack() }
        )
    }
}

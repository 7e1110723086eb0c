/*
 * Hosts the UHF scan destination. It gives UhfScanScreen a single back callback that pops the
 * navigation stack.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.ui.screens.UhfScanScreen

internal class UhfScanRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Only the back callback is passed; this route reads no saved state and triggers no
        // forward navigation. popBackStack's Boolean result is discarded, so the screen gets no
        // sign of whether anything was actually popped.
        UhfScanScreen(onBack = { navController.popBackStack() })
    }
}

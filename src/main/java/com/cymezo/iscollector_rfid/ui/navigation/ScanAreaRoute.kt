/*
 * Reads the inventory id, area id and area name from the back stack entry and shows the area scan
 * screen. Its only navigation is popping back to the previous entry.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.ui.screens.ScanAreaScreen

internal class ScanAreaRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Either id stops composition only when the bundle itself is null; a missing key reads as
        // 0 through Bundle.getInt.
        val idInventory = backStackEntry.arguments?.getInt("idInventory") ?: return
        val idArea = backStackEntry.arguments?.getInt("idArea") ?: return
        // A missing name gives an empty string rather than skipping the screen, so the scan can
        // still run unnamed.
        val areaName = backStackEntry.arguments?.getString("areaName") ?: ""
        ScanAreaScreen(
            locationId = idInventory,
            areaNumber = idArea,
            areaName = areaName,
            onBackClick = { navController.popBackStack() }
        )
    }
}

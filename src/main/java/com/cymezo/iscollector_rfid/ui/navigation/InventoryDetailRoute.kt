/*
 * Reads the inventory id from the back stack entry and shows that inventory's detail screen.
 * Choosing an area opens a scan route carrying the inventory id, area id and area name.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.ui.screens.InventoryDetailScreen

internal class InventoryDetailRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // With no argument bundle nothing is drawn; a bundle without the key still yields 0,
        // because Bundle.getInt defaults to 0.
        val idInventory = backStackEntry.arguments?.getInt("idInventory") ?: return
        InventoryDetailScreen(
            idInventory = idInventory,
            onBack = { navController.popBackStack() },
            onAreaClick = { idArea, areaName ->
                navController.navigate(Routes.scanArea(idInventory, idArea, areaName))
            }
        )
    }
}

/*
 * Shows the inventories list screen for a navigation destination. Back pops the stack, and
 * choosing an inventory opens that inventory's detail route.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.ui.screens.InventoriesScreen

internal class InventoriesRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Choosing inventory id 5 navigates to inventoryDetail/5, which the detail destination
        // reads back as its idInventory argument.
        InventoriesScreen(
            onBack = { navController.popBackStack() },
            onInventoryClick = { idInventory -> navController.navigate(Routes.inventoryDetail(idInventory)) }
        )
    }
}

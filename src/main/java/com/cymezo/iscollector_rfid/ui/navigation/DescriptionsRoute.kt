/*
 * Renders the descriptions destination: it passes DescriptionsScreen a callback that pops the
 * back stack.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.ui.screens.DescriptionsScreen

internal class DescriptionsRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        DescriptionsScreen(onNavigateBack = { navController.popBackStack() })
    }
}

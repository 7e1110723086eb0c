/*
 * Hosts the about destination. It gives AboutScreen a back callback that pops the navigation
 * stack. The callback lives in the composer's remembered values and is recreated only on first
 * composition or when navController is replaced by a different instance, so recompositions pass
 * the same lambda.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.ui.screens.AboutScreen

internal class AboutRoute(
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        changed: Int
    ) {
        if (isTraceInProgress()) {
            traceEventStart(-2025688455, changed, -1, "com.cymezo.iscollector_rfid.ui.navigation.AppNavigation.<anonymous>.<anonymous>.<anonymous> (AppNavigation.kt:386)")
        }
        composer.startReplaceGroup(1457224415)
        // Keyed on the controller instance so the cached lambda never pops a controller that has
        // been replaced.
        val invalidBack = composer.changedInstance(navController)
        var rememberedBack = composer.rememberedValue()
        if (invalidBack || rememberedBack == Composer.Empty) {
            rememberedBack = fun() {
                navController.popBackStack()
            }
            composer.updateRememberedValue(rememberedBack)
        }
        val onBack = rememberedBack as Function0<Unit>
        composer.endReplaceGroup()
        // The second argument is always null here, so AboutScreen receives only the back callback
        // from this route.
        AboutScreen(onBack, null, composer, 0, 2)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

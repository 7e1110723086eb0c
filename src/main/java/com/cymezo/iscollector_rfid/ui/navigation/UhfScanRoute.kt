/*
 * Hosts the UHF scan destination. It gives UhfScanScreen a single back callback that pops the
 * navigation stack. The callback is kept in the composer's remembered values and recreated only on
 * first composition or when navController becomes a different instance, so recompositions pass the
 * same lambda.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.ui.screens.UhfScanScreen

internal class UhfScanRoute(
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        changed: Int
    ) {
        if (isTraceInProgress()) {
            traceEventStart(1384543034, changed, -1, "com.cymezo.iscollector_rfid.ui.navigation.AppNavigation.<anonymous>.<anonymous>.<anonymous> (AppNavigation.kt:416)")
        }
        composer.startReplaceGroup(1457260159)
        val invalidBack = composer.changedInstance(navController)
        var rememberedBack = composer.rememberedValue()
        if (invalidBack || rememberedBack == Composer.Empty) {
            // popBackStack's Boolean result is discarded, so the screen gets no sign of whether
            // anything was actually popped.
            rememberedBack = fun() {
                navController.popBackStack()
            }
            composer.updateRememberedValue(rememberedBack)
        }
        val onBack = rememberedBack as Function0<Unit>
        composer.endReplaceGroup()

        // Only the back callback is passed; this route reads no saved state and triggers no
        // forward navigation.
        UhfScanScreen(onBack, composer, 0)

        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

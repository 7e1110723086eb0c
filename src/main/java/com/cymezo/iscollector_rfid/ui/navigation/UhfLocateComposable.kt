/*
 * Renders the UHF locate destination as a function object with the shape of a navigation content
 * lambda: animated scope, back stack entry, composer and change flags. Each call may open a trace
 * section, then keeps a remembered callback that pops the back stack. It hands that callback to
 * UhfLocateScreen and then closes the trace section.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.ui.screens.UhfLocateScreen

class UhfLocateComposable(
    private val navController: NavHostController
) : Function4<@Suppress("unused") AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {

    override fun invoke(
        animatedScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry,
        composer: Composer,
        idx: Int
    ) {
        if (isTraceInProgress()) {
            traceEventStart(
                499807227,
                idx,
                -1,
                "com.cymezo.iscollector_rfid.ui.navigation.AppNavigation.<anonymous>.<anonymous>.<anonymous> (AppNavigation.kt:446)"
            )
        }
        // Remember the back callback so it keeps its identity across recompositions
        composer.startReplaceGroup(1457296031)
        val changed = composer.changedInstance(navController)
        var remembered = composer.rememberedValue()
        // The slot holds Composer.Empty on the first composition, so the lambda is built then. It
        // is built again only when a different controller instance arrives; otherwise the stored
        // lambda is reused.
        if (changed || remembered === Composer.Empty) {
            val popBack: () -> Unit = { navController.popBackStack() }
            remembered = popBack
            composer.updateRememberedValue(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val onBack = remembered as () -> Unit
        composer.endReplaceGroup()
        // Passing 0 as changed gives the screen no change information, so the screen checks its
        // own arguments.
        UhfLocateScreen(
            onNavigateBack = onBack,
            composer = composer,
            changed = 0
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

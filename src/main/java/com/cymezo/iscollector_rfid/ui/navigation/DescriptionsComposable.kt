/*
 * Renders the descriptions destination as a navigation-style function object taking the animated
 * scope, back stack entry, composer and change flags. It keeps one remembered callback that pops
 * the back stack and passes it to DescriptionsScreen, between an optional trace start and end.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.ui.screens.DescriptionsScreen

class DescriptionsComposable(
    private val navController: NavHostController
) : Function4<@Suppress("unused") AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {

    override fun invoke(
        animatedScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry,
        composer: Composer,
        idx: Int
    ) {
        // idx carries the change flags and is forwarded to the trace event. traceEventEnd below
        // runs under the same check, so the start and end stay paired.
        if (isTraceInProgress()) {
            traceEventStart(
                -1269664387,
                idx,
                -1,
                "com.cymezo.iscollector_rfid.ui.navigation.AppNavigation.<anonymous>.<anonymous>.<anonymous> (AppNavigation.kt:506)"
            )
        }
        // Remember the back callback so it keeps its identity across recompositions
        composer.startReplaceGroup(1457367871)
        val changed = composer.changedInstance(navController)
        var remembered = composer.rememberedValue()
        // On the first pass the slot reads Composer.Empty, so the lambda is created once. It is
        // then reused until the controller instance changes.
        if (changed || remembered === Composer.Empty) {
            val popBack: () -> Unit = { navController.popBackStack() }
            remembered = popBack
            composer.updateRememberedValue(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val onBack = remembered as () -> Unit
        composer.endReplaceGroup()
        DescriptionsScreen(onNavigateBack = onBack, composer = composer, changed = 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

/*
 * Renders the send-data destination as a function object that receives the animated scope, back
 * stack entry, composer and change flags, like a navigation content lambda. A remembered callback
 * that pops the back stack is passed to SendDataScreen, between an optional trace start and trace
 * end.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.ui.screens.SendDataScreen

class SendDataComposable(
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
                -384928580,
                idx,
                -1,
                "com.cymezo.iscollector_rfid.ui.navigation.AppNavigation.<anonymous>.<anonymous>.<anonymous> (AppNavigation.kt:476)"
            )
        }
        // Remember the back callback so it keeps its identity across recompositions
        composer.startReplaceGroup(1457331839)
        // changedInstance compares the controller by identity with the value stored in its slot
        // and records the new one, so only a different instance forces a rebuild.
        val changed = composer.changedInstance(navController)
        var remembered = composer.rememberedValue()
        if (changed || remembered === Composer.Empty) {
            val popBack: () -> Unit = { navController.popBackStack() }
            remembered = popBack
            composer.updateRememberedValue(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val onBack = remembered as () -> Unit
        // The group closes before the screen call so that the remembered slot sits in the same
        // position on every recomposition.
        composer.endReplaceGroup()
        SendDataScreen(onNavigateBack = onBack, composer = composer, changed = 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

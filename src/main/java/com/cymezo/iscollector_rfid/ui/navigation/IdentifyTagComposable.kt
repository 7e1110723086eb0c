/*
 * Renders the identify-tag destination as a function object matching a navigation content lambda.
 * Each call keeps a remembered back callback that pops the stack and passes it to
 * IdentifyTagScreen, with trace start and end emitted only while tracing is on.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.ui.screens.IdentifyTagScreen

class IdentifyTagComposable(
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
                -1676605847,
                idx,
                -1,
                "com.cymezo.iscollector_rfid.ui.navigation.AppNavigation.<anonymous>.<anonymous>.<anonymous> (AppNavigation.kt:536)"
            )
        }
        // Remember the back callback so it keeps its identity across recompositions
        composer.startReplaceGroup(1457403871)
        val changed = composer.changedInstance(navController)
        var remembered = composer.rememberedValue()
        if (changed || remembered === Composer.Empty) {
            val popBack: () -> Unit = { navController.popBackStack() }
            remembered = popBack
            composer.updateRememberedValue(remembered)
        }
        // The unchecked cast holds because, within this group, the slot is only ever written with
        // a () -> Unit.
        @Suppress("UNCHECKED_CAST")
        val onBack = remembered as () -> Unit
        composer.endReplaceGroup()
        // Back navigation from the screen goes through popBackStack, which removes this
        // destination and returns to the entry below it.
        IdentifyTagScreen(onNavigateBack = onBack, composer = composer, changed = 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

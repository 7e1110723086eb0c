/*
 * Renders the account registration destination and supplies it with a back callback, a result
 * callback and a no-op action. Back pops the stack. The result callback saves the four account
 * values on the current entry and then opens "deviceRegistered", where they are read back from the
 * previous entry. The navController-dependent callbacks are rebuilt only when the controller
 * instance changes. The no-op is built once and kept, so every recomposition passes the same
 * instances to RegisterAccountScreen.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.ui.screens.RegisterAccountScreen

internal class RegisterAccountRoute(
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        changed: Int
    ) {
        if (isTraceInProgress()) {
            traceEventStart(-256216841, changed, -1, "com.cymezo.iscollector_rfid.ui.navigation.AppNavigation.<anonymous>.<anonymous>.<anonymous> (AppNavigation.kt:284)")
        }
        composer.startReplaceGroup(1457094047)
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
        composer.startReplaceGroup(1457097076)
        val invalidRegistered = composer.changedInstance(navController)
        var rememberedRegistered = composer.rememberedValue()
        // Rebuilt when the slot is still Composer.Empty or when changedInstance reports a
        // different navController than the one captured last time.
        if (invalidRegistered || rememberedRegistered == Composer.Empty) {
            // Pass the registration result on to the next destination through the saved state
            val registeredAction = fun(accountId: Int?, accountName: String?, branchName: String?, deviceId: String) {
                // The saved-state handle is per back-stack entry, so each registration ends by
                // overwriting the same four keys on whichever entry is current, never on a shared
                // store.
                navController.currentBackStackEntry?.savedStateHandle?.set("accountId", accountId)
                navController.currentBackStackEntry?.savedStateHandle?.set("accountName", accountName)
                navController.currentBackStackEntry?.savedStateHandle?.set("branchName", branchName)
                navController.currentBackStackEntry?.savedStateHandle?.set("deviceId", deviceId)
                navController.navigate("deviceRegistered")
            }
            composer.updateRememberedValue(registeredAction)
            rememberedRegistered = registeredAction
        }
        val onRegistered = rememberedRegistered as Function4<Int?, String?, String?, String, Unit>
        composer.endReplaceGroup()
        composer.startReplaceGroup(1457125633)
        var rememberedEmpty = composer.rememberedValue()
        // Unlike the other slots, this one checks only for Composer.Empty, because the no-op
        // captures nothing that could go out of date.
        if (rememberedEmpty == Composer.Empty) {
            rememberedEmpty = fun() {
            }
            composer.updateRememberedValue(rememberedEmpty)
        }
        val emptyAction = rememberedEmpty as Function0<Unit>
        composer.endReplaceGroup()
        RegisterAccountScreen(
            onBack,
            onRegistered,
            emptyAction,
            composer,
            384,
            0
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

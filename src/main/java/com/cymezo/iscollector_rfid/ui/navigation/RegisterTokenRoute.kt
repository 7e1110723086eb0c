/*
 * Renders the token registration destination with two cached callbacks. Back pops the stack. The
 * result callback writes account id, account name, branch name and device id into the current
 * entry's saved state, then navigates to "deviceRegistered". Each callback is remembered per
 * composition position and rebuilt only when its slot is unset or navController becomes a
 * different instance, so RegisterTokenScreen receives the same lambdas across recompositions.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.ui.screens.RegisterTokenScreen

internal class RegisterTokenRoute(
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        changed: Int
    ) {
        if (isTraceInProgress()) {
            traceEventStart(628518966, changed, -1, "com.cymezo.iscollector_rfid.ui.navigation.AppNavigation.<anonymous>.<anonymous>.<anonymous> (AppNavigation.kt:245)")
        }
        composer.startReplaceGroup(1457037855)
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
        composer.startReplaceGroup(1457040711)
        val invalidRegistered = composer.changedInstance(navController)
        var rememberedRegistered = composer.rememberedValue()
        // The remembered lambda keeps the navController it captured, which is why a changed
        // controller instance forces it to be rebuilt here.
        if (invalidRegistered || rememberedRegistered == Composer.Empty) {
            // Pass the registration result on to the next destination through the saved state
            val registeredAction = fun(accountId: Int?, accountName: String?, branchName: String?, deviceId: String) {
                // Writing before navigate matters: once "deviceRegistered" is pushed, this entry
                // becomes its previous entry, and the values are read back from there. A null
                // accountId, accountName or branchName is stored as null.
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
        // The third argument is always passed as null.
        RegisterTokenScreen(
            onBack,
            onRegistered,
            null,
            composer,
            0,
            4
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

/*
 * Renders the registration entry destination and wires its buttons to navigation. invoke builds
 * each callback once per composition position and caches it in the composer's remembered values,
 * so recompositions hand RegisterScreen the same lambda instances. Back pops the stack, two
 * callbacks push the "registerToken" and "registerAccount" routes, and the result callback stores
 * the account data on the current back-stack entry before moving to "deviceRegistered". The groups
 * are started, read and ended in a fixed order, and remembered slots are matched by position, so
 * reordering or inserting groups changes which stored value each read returns.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.ui.screens.RegisterScreen

internal class RegisterRoute(
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    /**
     * Called by the navigation host each time this destination is composed; scope and
     * backStackEntry are received but not read here.
     */
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        changed: Int
    ) {
        if (isTraceInProgress()) {
            traceEventStart(1513254773, changed, -1, "com.cymezo.iscollector_rfid.ui.navigation.AppNavigation.<anonymous>.<anonymous>.<anonymous> (AppNavigation.kt:190)")
        }
        composer.startReplaceGroup(1456964031)
        // changedInstance is true when navController is a different object than on the last
        // composition, which forces a fresh lambda so the cached one never keeps an old
        // controller.
        val invalidBack = composer.changedInstance(navController)
        var rememberedBack = composer.rememberedValue()
        // Composer.Empty marks a slot that has never been written, as on first composition.
        if (invalidBack || rememberedBack == Composer.Empty) {
            rememberedBack = fun() {
                navController.popBackStack()
            }
            composer.updateRememberedValue(rememberedBack)
        }
        val onBack = rememberedBack as Function0<Unit>
        composer.endReplaceGroup()
        composer.startReplaceGroup(1456966320)
        val invalidToken = composer.changedInstance(navController)
        var rememberedToken = composer.rememberedValue()
        if (invalidToken || rememberedToken == Composer.Empty) {
            rememberedToken = fun() {
                navController.navigate("registerToken")
            }
            composer.updateRememberedValue(rememberedToken)
        }
        val onRegisterToken = rememberedToken as Function0<Unit>
        composer.endReplaceGroup()
        composer.startReplaceGroup(1456969202)
        val invalidAccount = composer.changedInstance(navController)
        var rememberedAccount = composer.rememberedValue()
        if (invalidAccount || rememberedAccount == Composer.Empty) {
            rememberedAccount = fun() {
                navController.navigate("registerAccount")
            }
            composer.updateRememberedValue(rememberedAccount)
        }
        val onRegisterAccount = rememberedAccount as Function0<Unit>
        composer.endReplaceGroup()
        composer.startReplaceGroup(1456973140)
        val invalidRegistered = composer.changedInstance(navController)
        var rememberedRegistered = composer.rememberedValue()
        if (invalidRegistered || rememberedRegistered == Composer.Empty) {
            // Pass the registration result on to the next destination through the saved state
            val registeredAction = fun(accountId: Int?, accountName: String?, branchName: String?, deviceId: String) {
                // The four values must be written before navigate: afterwards
                // currentBackStackEntry is the new "deviceRegistered" entry, whose
                // previousBackStackEntry is this one, and that is where DeviceRegisteredRoute
                // reads them. With no current entry the safe calls skip the writes, but navigation
                // still happens.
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
        composer.startReplaceGroup(1457001697)
        var rememberedEmpty = composer.rememberedValue()
        // No key is checked here, so this no-op is created on first composition and then reused
        // unchanged for as long as the slot lives.
        if (rememberedEmpty == Composer.Empty) {
            rememberedEmpty = fun() {
            }
            composer.updateRememberedValue(rememberedEmpty)
        }
        val emptyAction = rememberedEmpty as Function0<Unit>
        composer.endReplaceGroup()
        RegisterScreen(
            onBack,
            onRegisterToken,
            onRegisterAccount,
            onRegistered,
            emptyAction,
            composer,
            24576,
            0
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

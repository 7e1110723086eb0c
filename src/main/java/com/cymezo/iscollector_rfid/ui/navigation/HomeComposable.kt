/*
 * Renders the home destination by building the nine click handlers that HomeScreen takes and
 * passing them in one call. Eight handlers navigate straight to fixed routes. The register-device
 * handler launches a coroutine that looks up a saved session and picks one of two routes. Each
 * handler is remembered in its own replace group and is rebuilt only when an instance it captures
 * changes. The handlers act on the controller, scope, repository and device info provider only
 * when HomeScreen fires them, never during composition.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository
import com.cymezo.iscollector_rfid.ui.screens.HomeScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * These four constructor values are the only inputs. Replacing any of them with a different
 * instance on a later composition rebuilds the handlers that capture it.
 */
class HomeComposable(
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val repository: IsCollectorRepository,
    private val deviceInfoProvider: DeviceInfoProvider
) : Function4<@Suppress("unused") AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        animatedScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry,
        composer: Composer,
        idx: Int
    ) {
        // idx holds the caller's change flags and is forwarded to the trace start. The end call
        // below uses the same guard, so the start and end stay paired.
        if (isTraceInProgress()) {
            traceEventStart(
                -498674498,
                idx,
                -1,
                "com.cymezo.iscollector_rfid.ui.navigation.AppNavigation.<anonymous>.<anonymous>.<anonymous> (AppNavigation.kt:123)"
            )
        }
        // Each callback is remembered so it keeps its identity across recompositions
        composer.startReplaceGroup(1456864167)
        val aboutChanged = composer.changedInstance(navController)
        var aboutValue = composer.rememberedValue()
        // On the first composition the slot holds Composer.Empty, so the navigate lambda is
        // created then. It is reused afterwards unless the controller instance changes.
        if (aboutChanged || aboutValue === Composer.Empty) {
            val navigate: () -> Unit = {
                navController.navigate("about")
            }
            aboutValue = navigate
            composer.updateRememberedValue(aboutValue)
        }
        val onAbout = aboutValue as () -> Unit
        composer.endReplaceGroup()

        // Slots are read by position. Reordering, adding or removing one of these group blocks
        // would shift which slot each read lands on, so each block keeps its own start and end
        // around exactly one remembered value.
        composer.startReplaceGroup(1456867915)
        // or is used instead of || so that all four changedInstance calls run every time. Each
        // call reads and updates its own slot, so stopping after a true result would skip the
        // later slots and misalign the remembered values.
        val sessionChanged = composer.changedInstance(scope) or composer.changedInstance(repository) or
            composer.changedInstance(navController) or composer.changedInstance(deviceInfoProvider)
        var sessionValue = composer.rememberedValue()
        if (sessionChanged || sessionValue === Composer.Empty) {
            val launch: () -> Unit = { launchSession(scope, repository, navController, deviceInfoProvider) }
            sessionValue = launch
            composer.updateRememberedValue(sessionValue)
        }
        val onRegisterDevice = sessionValue as () -> Unit
        composer.endReplaceGroup()

        // The remaining six blocks repeat the same pattern. Each captures only the controller and
        // navigates to one fixed route with no arguments.
        composer.startReplaceGroup(1456911147)
        val sendDataChanged = composer.changedInstance(navController)
        var sendDataValue = composer.rememberedValue()
        if (sendDataChanged || sendDataValue === Composer.Empty) {
            val navigate: () -> Unit = { navController.navigate("sendData") }
            sendDataValue = navigate
            composer.updateRememberedValue(sendDataValue)
        }
        val onSendData = sendDataValue as () -> Unit
        composer.endReplaceGroup()

        composer.startReplaceGroup(1456913674)
        val uhfScanChanged = composer.changedInstance(navController)
        var uhfScanValue = composer.rememberedValue()
        if (uhfScanChanged || uhfScanValue === Composer.Empty) {
            val navigate: () -> Unit = { navController.navigate("uhfScan") }
            uhfScanValue = navigate
            composer.updateRememberedValue(uhfScanValue)
        }
        val onUhfScan = uhfScanValue as () -> Unit
        composer.endReplaceGroup()

        composer.startReplaceGroup(1456916236)
        val uhfLocateChanged = composer.changedInstance(navController)
        var uhfLocateValue = composer.rememberedValue()
        if (uhfLocateChanged || uhfLocateValue === Composer.Empty) {
            val navigate: () -> Unit = { navController.navigate("uhfLocate") }
            uhfLocateValue = navigate
            composer.updateRememberedValue(uhfLocateValue)
        }
        val onUhfLocate = uhfLocateValue as () -> Unit
        composer.endReplaceGroup()

        composer.startReplaceGroup(1456918958)
        val descriptionsChanged = composer.changedInstance(navController)
        var descriptionsValue = composer.rememberedValue()
        if (descriptionsChanged || descriptionsValue === Composer.Empty) {
            val navigate: () -> Unit = { navController.navigate("descriptions") }
            descriptionsValue = navigate
            composer.updateRememberedValue(descriptionsValue)
        }
        val onDescriptions = descriptionsValue as () -> Unit
        composer.endReplaceGroup()

        composer.startReplaceGroup(1456921710)
        val identifyTagChanged = composer.changedInstance(navController)
        var identifyTagValue = composer.rememberedValue()
        if (identifyTagChanged || identifyTagValue === Composer.Empty) {
            val navigate: () -> Unit = { navController.navigate("identifyTag") }
            identifyTagValue = navigate
            composer.updateRememberedValue(identifyTagValue)
        }
        val onIdentifyTag = identifyTagValue as () -> Unit
        composer.endReplaceGroup()

        composer.startReplaceGroup(1456924296)
        val checksChanged = composer.changedInstance(navController)
        var checksValue = composer.rememberedValue()
        if (checksChanged || checksValue === Composer.Empty) {
            val navigate: () -> Unit = { navController.navigate("checks") }
            checksValue = navigate
            composer.updateRememberedValue(checksValue)
        }
        val onChecks = checksValue as () -> Unit
        composer.endReplaceGroup()

        composer.startReplaceGroup(1456926861)
        val inventoriesChanged = composer.changedInstance(navController)
        var inventoriesValue = composer.rememberedValue()
        if (inventoriesChanged || inventoriesValue === Composer.Empty) {
            val navigate: () -> Unit = { navController.navigate("inventories") }
            inventoriesValue = navigate
            composer.updateRememberedValue(inventoriesValue)
        }
        val onInventories = inventoriesValue as () -> Unit
        composer.endReplaceGroup()

        // Passing 0 as changed leaves HomeScreen to compare the nine handlers itself. Because they
        // are remembered, they keep their identity between recompositions unless a captured
        // instance changes.
        HomeScreen(
            onAbout = onAbout,
            onRegisterDevice = onRegisterDevice,
            onSendData = onSendData,
            onUhfScan = onUhfScan,
            onUhfLocate = onUhfLocate,
            onDescriptions = onDescriptions,
            onIdentifyTag = onIdentifyTag,
            onChecks = onChecks,
            onInventories = onInventories,
            composer = composer,
            changed = 0
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    private fun launchSession(scope: CoroutineScope, repository: IsCollectorRepository, navController: NavHostController, deviceInfoProvider: DeviceInfoProvider) {
            // The work runs in the supplied scope, so it lasts only as long as that scope does,
            // and its outcome arrives after the click handler has returned.
            scope.launch {
                val session = repository.getSavedSession()
                // A saved session leads to the deviceRegistered route and a null one to the
                // register route. For example, with no stored session the user lands on register
                // and no saved-state entries are written.
                if (session != null) {
                    // The values are written into whichever entry is current at this moment. If
                    // there is none, the ?. chain skips every write, but the navigation below
                    // still happens.
                    navController.currentBackStackEntry?.savedStateHandle?.set("accountId", session.idaccount)
                    navController.currentBackStackEntry?.savedStateHandle?.set("accountName", session.accountname)
                    navController.currentBackStackEntry?.savedStateHandle?.set("branchName", session.branchname)
                    navController.currentBackStackEntry?.savedStateHandle?.set("deviceId", deviceInfoProvider.getDeviceInfo().iddevice)
                    // navigate comes after the four writes because it makes the new destination
                    // the current entry, so any later writes would land there instead.
                    navController.navigate("deviceRegistered")
                } else {
                    navController.navigate("register")
                }
            }

    }
}

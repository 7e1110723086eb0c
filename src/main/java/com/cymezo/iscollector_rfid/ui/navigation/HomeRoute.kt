/*
 * Renders the home destination by building the nine click handlers that HomeScreen takes and
 * passing them in one call. Eight handlers navigate straight to fixed routes. The register-device
 * handler launches a coroutine that looks up a saved session and picks one of two routes. The
 * handlers act on the controller, scope, repository and device info provider only when HomeScreen
 * fires them, never during composition.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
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
internal class HomeRoute(
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val repository: IsCollectorRepository,
    private val deviceInfoProvider: DeviceInfoProvider
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        // Eight handlers capture only the controller and navigate to one fixed route with no
        // arguments; the register handler looks up the saved session first.
        HomeScreen(
            onAboutClick = { navController.navigate("about") },
            onRegisterClick = { launchSession(scope, repository, navController, deviceInfoProvider) },
            onSendDataClick = { navController.navigate("sendData") },
            onUhfScanClick = { navController.navigate("uhfScan") },
            onUhfLocateClick = { navController.navigate("uhfLocate") },
            onDescriptionsClick = { navController.navigate("descriptions") },
            onIdentifyTagClick = { navController.navigate("identifyTag") },
            onChecksClick = { navController.navigate("checks") },
            onInventoriesClick = { navController.navigate("inventories") }
        )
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

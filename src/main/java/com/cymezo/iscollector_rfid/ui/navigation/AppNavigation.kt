/*
 * The app's navigation graph: one destination per route of Routes, starting at home. The home
 * destination gets the repository and device info provider built once here for the whole graph.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.SessionDataStore
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository

@Composable
fun AppNavigation() {
    val navController = rememberNavController()
    // This scope is tied to AppNavigation's composition. Coroutines HomeRoute launches in it, such
    // as the saved-session lookup, are cancelled when this composable leaves composition.
    val scope = rememberCoroutineScope()
    // Using applicationContext keeps the remembered provider, repository and data store from
    // holding on to the activity.
    val context = LocalContext.current.applicationContext
    // remember without keys builds each object once per composition of AppNavigation. They survive
    // recomposition but are rebuilt if the activity is recreated.
    val deviceInfoProvider = remember { DeviceInfoProvider(context) }
    // The repository is given the same provider instance that HomeRoute receives, so both read
    // device info from one object.
    val repository = remember {
        IsCollectorRepository(deviceInfoProvider, context, SessionDataStore(context), AppDatabase.getInstance(context))
    }

    // HOME is the first destination; every other route is reached only through navigate calls.
    NavHost(navController = navController, startDestination = Routes.HOME) {
        // A new HomeRoute is constructed each time this destination composes. It is then invoked
        // with the AnimatedContentScope receiver and the back stack entry, like the routes below.
        composable(Routes.HOME) { entry ->
            HomeRoute(navController, scope, repository, deviceInfoProvider)(this, entry)
        }
        // These routes take only the controller, so their screens get no repository or device info
        // from this graph.
        composable(Routes.REGISTER) { entry -> RegisterRoute(navController)(this, entry) }
        composable(Routes.REGISTER_TOKEN) { entry -> RegisterTokenRoute(navController)(this, entry) }
        composable(Routes.REGISTER_ACCOUNT) { entry -> RegisterAccountRoute(navController)(this, entry) }
        composable(Routes.DEVICE_REGISTERED) { entry -> DeviceRegisteredRoute(navController)(this, entry) }
        composable(Routes.ABOUT) { entry -> AboutRoute(navController)(this, entry) }
        composable(Routes.CHECKS) { entry -> ChecksRoute(navController)(this, entry) }
        // idCheckCounting is declared as IntType, so navigation parses it from the route string as
        // an Int. The screen reads it from the entry's arguments.
        composable(
            Routes.SCAN_COUNTING,
            arguments = listOf(navArgument("idCheckCounting") { type = NavType.IntType })
        ) { entry -> ScanCountingRoute(navController)(this, entry) }
        composable(Routes.UHF_SCAN) { entry -> UhfScanRoute(navController)(this, entry) }
        composable(Routes.DESCRIPTIONS) { entry -> DescriptionsRoute(navController)(this, entry) }
        composable(Routes.SEND_DATA) { entry -> SendDataRoute(navController)(this, entry) }
        composable(Routes.UHF_LOCATE) { entry -> UhfLocateRoute(navController)(this, entry) }
        composable(Routes.IDENTIFY_TAG) { entry -> IdentifyTagRoute(navController)(this, entry) }
        composable(Routes.INVENTORIES) { entry -> InventoriesRoute(navController)(this, entry) }
        composable(
            Routes.INVENTORY_DETAIL,
            arguments = listOf(navArgument("idInventory") { type = NavType.IntType })
        ) { entry -> InventoryDetailRoute(navController)(this, entry) }
        // SCAN_AREA takes three arguments: two IntType ids and areaName as a StringType. Each must
        // be filled in the route string a caller navigates to.
        composable(
            Routes.SCAN_AREA,
            arguments = listOf(
                navArgument("idInventory") { type = NavType.IntType },
                navArgument("idArea") { type = NavType.IntType },
                navArgument("areaName") { type = NavType.StringType }
            )
        ) { entry -> ScanAreaRoute(navController)(this, entry) }
    }
}

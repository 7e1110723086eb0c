/*
 * Defines the route strings of every destination. Patterns with {placeholders} register
 * destinations, and builder functions make concrete paths. Each builder must produce the same
 * segment layout as its pattern.
 */
package com.cymezo.iscollector_rfid.ui.navigation

import android.net.Uri

object Routes {
    const val HOME = "home"
    const val REGISTER = "register"
    const val REGISTER_TOKEN = "registerToken"
    const val REGISTER_ACCOUNT = "registerAccount"
    const val DEVICE_REGISTERED = "deviceRegistered"
    const val SEND_DATA = "sendData"
    const val IDENTIFY_TAG = "identifyTag"
    const val UHF_SCAN = "uhfScan"
    const val UHF_LOCATE = "uhfLocate"
    const val DESCRIPTIONS = "descriptions"
    const val ABOUT = "about"
    const val INVENTORIES = "inventories"
    /**
     * Its {idInventory} name is the key InventoryDetailRoute and ScanAreaRoute read, so renaming
     * it means changing those reads.
     */
    const val INVENTORY_DETAIL = "inventoryDetail/{idInventory}"
    fun inventoryDetail(id: Int) = "inventoryDetail/$id"

    const val SCAN_AREA = "scanArea/{idInventory}/{idArea}/{areaName}"
    fun scanArea(idInventory: Int, idArea: Int, areaName: String): String {
        // A blank name falls back to "Area <id>"; the name is encoded as a path segment
        val encoded = Uri.encode(areaName.ifBlank { "Area $idArea" })
        return "scanArea/$idInventory/$idArea/$encoded"
    }

    const val CHECKS = "checks"
    /**
     * inventoryDetail and scanCounting insert the raw Int, so no encoding is needed; for example,
     * id 12 gives scanCounting/12.
     */
    const val SCAN_COUNTING = "scanCounting/{idCheckCounting}"
    fun scanCounting(id: Int) = "scanCounting/$id"
}

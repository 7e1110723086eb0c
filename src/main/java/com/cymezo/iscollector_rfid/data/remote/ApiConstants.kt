/*
 * Holds the base address, the JSON header values and the relative endpoint paths that the remote
 * API client shares across all its requests.
 */
package com.cymezo.iscollector_rfid.data.remote

object ApiConstants {
    /**
     * Ends with a slash, which Retrofit requires so that the relative endpoint paths below resolve
     * under it.
     */
    const val BASE_URL = "https://app.inventory-service.example/"
    const val COUNTRY_CODE = "br"
    const val OS_NAME = "ANDROID"
    const val HEADER_ACCEPT = "application/json"
    const val HEADER_CONTENT_TYPE = "application/json"

    // Endpoints principais
    const val ACCOUNT = "api/account"
    const val CHECKS = "api/checks"
    const val CREATE_ACCOUNT = "api/createaccount"
    const val ATTACH_DEVICE = "api/attachdevice"
    const val INVENTORIES = "api/inventories"
    const val DESCRIPTIONS = "api/descriptions"
    const val INVENTORY_DETAIL = "api/inventory"
    const val SEND_COLLECTION = "api/sendcollection"
}

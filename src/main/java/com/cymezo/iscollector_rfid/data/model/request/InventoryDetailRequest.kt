/*
 * Carries device, language, version and inventory id for an inventory detail request, with an
 * optional employee id.
 */
package com.cymezo.iscollector_rfid.data.model.request

data class InventoryDetailRequest(
    val iddevice: String,
    val language: String,
    val version: String,
    val idinventory: Int,
    val idemployee: String = "",
    val apprfid: String = "1"
)

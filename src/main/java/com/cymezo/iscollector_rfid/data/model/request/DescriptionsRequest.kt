/*
 * Request for descriptions; type defaults to "SINGLE", and idinventory, idcheck and maxsequence
 * default to zero.
 */
package com.cymezo.iscollector_rfid.data.model.request

data class DescriptionsRequest(
    val iddevice: String,
    val language: String,
    val version: String,
    val type: String = "SINGLE",
    val idinventory: Int = 0,
    val idcheck: Int = 0,
    val maxsequence: Int = 0,
    val apprfid: String = "1"
)

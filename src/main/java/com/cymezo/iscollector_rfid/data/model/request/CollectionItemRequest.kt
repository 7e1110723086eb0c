/*
 * Describes one collected item for a request body; each @SerializedName fixes its JSON key, so
 * renaming a property leaves the wire format unchanged.
 */
package com.cymezo.iscollector_rfid.data.model.request

import com.google.gson.annotations.SerializedName

/**
 * Only sequence, code and countdate have no defaults; qty is text, defaulting to "1.0000".
 */
data class CollectionItemRequest(
    @SerializedName("sequence")
    val sequence: Int,
    @SerializedName("code")
    val code: String,
    @SerializedName("qty")
    val qty: String = "1.0000",
    @SerializedName("qtypallet")
    val qtypallet: Int = 0,
    @SerializedName("qtyrow")
    val qtyrow: Int = 0,
    @SerializedName("qtycell")
    val qtycell: Int = 0,
    @SerializedName("countdate")
    val countdate: String,
    @SerializedName("extrainfo")
    val extrainfo: String = "",
    @SerializedName("newdesc")
    val newdesc: String = "",
    @SerializedName("qrdata")
    val qrdata: String = ""
)

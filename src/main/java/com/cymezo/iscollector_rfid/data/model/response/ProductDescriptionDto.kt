/*
 * Carries one product lookup result decoded by Gson from upper-case JSON keys.
 */
package com.cymezo.iscollector_rfid.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so absent keys stay null and callers must check
 * each value.
 */
data class ProductDescriptionDto(
    @SerializedName("CODE") val code: String? = null,
    @SerializedName("DESCRIPTION") val description: String? = null,
    @SerializedName("EXTRAINFO1") val extraInfo1: String? = null,
    @SerializedName("EXTRAINFO2") val extraInfo2: String? = null,
    @SerializedName("SEQUENCE") val sequence: Int? = null,
    @SerializedName("REQDATA") val reqData: Int? = null,
    @SerializedName("QTYCOMPARE") val qtyCompare: Double? = null
)

/*
 * Gson fills this immutable record from one counting entry of the server's JSON, matched by
 * upper-case keys, and ChecksResponse carries a list of these entries under "checks".
 */
package com.cymezo.iscollector_rfid.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * Several options arrive as a numeric id paired with its text label, so both halves must be kept
 * in step. All fields are non-null types without defaults.
 */
data class CheckItemResponse(
    @SerializedName("IDCHECKCOUNTING") val idCheckCounting: Int,
    @SerializedName("DESCRIPTION") val description: String,
    @SerializedName("IDCHECKMODE") val idCheckMode: Int,
    @SerializedName("IDOPTREADCODE") val idOptReadCode: Int,
    @SerializedName("OPTREADCODE") val optReadCode: String,
    @SerializedName("IDOPTPALLET") val idOptPallet: Int,
    @SerializedName("OPTPALLET") val optPallet: String,
    @SerializedName("IDOPTLISTMODE") val idOptListMode: Int,
    @SerializedName("OPTLISTMODE") val optListMode: String,
    @SerializedName("ALLOWDATAEDIT") val allowDataEdit: String,
    @SerializedName("DATEINFO") val dateInfo: String,
    @SerializedName("EMPLOYEECONTROL") val employeeControl: String,
    @SerializedName("QTYITEMS") val qtyItems: Int,
    @SerializedName("SOURCEINVENTORY") val sourceInventory: Int
)

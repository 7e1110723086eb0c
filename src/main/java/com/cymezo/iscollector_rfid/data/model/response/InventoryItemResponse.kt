/*
 * Holds one inventory header decoded by Gson, with each property bound through @SerializedName to
 * an upper-case JSON key, so renaming a property is harmless but editing a key string changes the
 * mapping.
 */
package com.cymezo.iscollector_rfid.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * Option fields come in pairs, an Int id plus its text; allowDataEdit and employeeControl arrive
 * as String, so callers compare text instead of reading booleans.
 */
data class InventoryItemResponse(
    @SerializedName("IDINVENTORY") val idInventory: Int,
    @SerializedName("DESCRIPTION") val description: String,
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
    @SerializedName("FUNCTIONS") val functions: String
)

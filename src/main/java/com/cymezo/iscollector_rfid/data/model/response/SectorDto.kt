/*
 * Describes one counting sector of an inventory, decoded by Gson, with its areas nested under the
 * lower-case "areas" key.
 */
package com.cymezo.iscollector_rfid.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * qtyTotal is a String while the other counts are Int, and only the three count time fields are
 * nullable, so they may be null.
 */
data class SectorDto(
    @SerializedName("IDSECTOR") val idSector: Int,
    @SerializedName("IDINVENTORY") val idInventory: Int,
    @SerializedName("SECTORNAME") val sectorName: String,
    @SerializedName("QTYAREA") val qtyArea: Int,
    @SerializedName("QTYAREACOMPLETED") val qtyAreaCompleted: Int,
    @SerializedName("QTYITEMS") val qtyItems: Int,
    @SerializedName("QTYTOTAL") val qtyTotal: String,
    @SerializedName("QTYBEEPS") val qtyBeeps: Int,
    @SerializedName("COUNTSTART") val countStart: String?,
    @SerializedName("COUNTEND") val countEnd: String?,
    @SerializedName("COUNTDURATION") val countDuration: String?,
    @SerializedName("areas") val areas: List<AreaDto>
)

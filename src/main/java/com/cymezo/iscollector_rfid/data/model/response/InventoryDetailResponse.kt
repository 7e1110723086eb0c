/*
 * Maps a Gson reply for one inventory: its id, description and sector list, each defaulted when
 * the key is absent.
 */
package com.cymezo.iscollector_rfid.data.model.response

import com.google.gson.annotations.SerializedName

data class InventoryDetailResponse(
    @SerializedName("status")
    val status: String? = null,
    
    @SerializedName("message")
    val message: String? = null,
    
    @SerializedName("idinventory")
    val idInventory: Int = 0,
    
    @SerializedName("description")
    val description: String = "",
    
    @SerializedName("sectors")
    val sectors: List<SectorDto> = emptyList()
) {
    /**
     * Only "OK" in any letter case counts as success; a null status yields false.
     */
    val isSuccess: Boolean
        get() = status.equals("OK", ignoreCase = true)
}

/*
 * Maps a Gson reply listing inventories and their count, with defaults for any absent key.
 */
package com.cymezo.iscollector_rfid.data.model.response

import com.google.gson.annotations.SerializedName

data class InventoriesResponse(
    @SerializedName("status")
    val status: String? = null,
    
    @SerializedName("message")
    val message: String? = null,
    
    @SerializedName("qtyinventories")
    val qtyInventories: Int = 0,
    
    @SerializedName("inventories")
    val inventories: List<InventoryItemResponse> = emptyList()
) {
    /**
     * True only for "OK" in any case, such as "ok"; null or "success" give false.
     */
    val isSuccess: Boolean
        get() = status.equals("OK", ignoreCase = true)
}

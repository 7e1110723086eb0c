/*
 * Gson fills this envelope from the server reply, and callers use isSuccess to decide whether the
 * checks list can be used.
 */
package com.cymezo.iscollector_rfid.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * Resposta com a lista de contagens.
 * status “OK” em caso de sucesso, message, qtychecks, checks.
 */
data class ChecksResponse(
    @SerializedName("status") val status: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("qtychecks") val qtyChecks: Int = 0,
    @SerializedName("checks") val checks: List<CheckItemResponse> = emptyList()
) {
    /**
     * A null status gives false, and any casing of "OK", such as "ok", gives true.
     */
    val isSuccess: Boolean get() = status.equals("OK", ignoreCase = true)
}

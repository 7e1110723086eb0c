/*
 * Gson maps the server's reply to a collection upload into nullable fields, and two derived
 * properties reduce it to a success flag and one message to show.
 */
package com.cymezo.iscollector_rfid.data.model.response

import com.google.gson.annotations.SerializedName

data class SendCollectionResponse(
    @SerializedName("status") val status: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("idcollect") val idcollect: Int? = null,
    @SerializedName("errors") val errors: Map<String, List<String>>? = null
) {
    /**
     * Case-insensitive, so "ok" also counts; a null status yields false.
     */
    val isSuccess: Boolean get() = status.equals("OK", ignoreCase = true)

    // Prefers the message; otherwise the first error of the first field
    val errorMessage: String
        get() = message?.takeIf { it.isNotBlank() }
            ?: errors?.values?.firstOrNull()?.firstOrNull()
            ?: "Erro desconhecido"
}

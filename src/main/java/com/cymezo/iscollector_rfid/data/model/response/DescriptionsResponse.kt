/*
 * Holds a Gson-mapped server reply with reading, pallet and list-mode options and their ids, edit
 * and employee flags, and a batch of product descriptions with a total and continue flag. Every
 * field has a default, so keys absent from the JSON stay null, zero, false or empty.
 */
package com.cymezo.iscollector_rfid.data.model.response

import com.google.gson.annotations.SerializedName

data class DescriptionsResponse(
    @SerializedName("status")
    val status: String? = null,

    @SerializedName("message")
    val message: String? = null,

    @SerializedName("idoptreadcode")
    val idoptreadcode: Int? = null,

    @SerializedName("optreadcode")
    val optreadcode: String? = null,

    @SerializedName("idoptpallet")
    val idoptpallet: Int? = null,
    
    @SerializedName("optpallet")
    val optpallet: String? = null,

    @SerializedName("idoptlistmode")
    val idoptlistmode: Int? = null,

    @SerializedName("optlistmode")
    val optlistmode: String? = null,

    @SerializedName("allowdataedit")
    val allowdataedit: String? = null,

    @SerializedName("employeecontrol")
    val employeecontrol: String? = null,

    @SerializedName("total")
    val total: Int = 0,

    @SerializedName("continue")
    val shouldContinue: Boolean = false,

    @SerializedName("productsdate")
    val productsdate: String? = null,

    @SerializedName("products")
    val products: List<ProductDescriptionDto> = emptyList()
) {
    /**
     * Accepts three status forms: "success" or "ok" in any letter case, or exactly "1"; a null
     * status gives false, so "Ok" passes but "2" fails.
     */
    val isSuccess: Boolean get() =
        status.equals("success", ignoreCase = true) || 
        status.equals("ok", ignoreCase = true) ||
        status == "1"
}

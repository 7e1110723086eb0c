/*
 * Models an account API reply that carries either a status with a message and per-field validation
 * errors, or the account's settings. Every field is nullable, so anything missing stays null.
 * Callers check isSuccess or isError, get one display text from firstErrorMessage, and copy the
 * settings into an AccountSession.
 */
package com.cymezo.iscollector_rfid.data.model.response

import com.cymezo.iscollector_rfid.data.model.session.AccountSession

data class AccountApiResponse(
    val status: String? = null,
    val message: String? = null,
    val status_code: Int? = null,
    val errors: Map<String, List<String>>? = null,

    val idaccount: Int? = null,
    val accountname: String? = null,
    val branchname: String? = null,
    val idoptreadcode: Int? = null,
    val optreadcode: String? = null,
    val idoptpallet: Int? = null,
    val optpallet: String? = null,
    val idoptlistmode: Int? = null,
    val optlistmode: String? = null,
    val listmode: String? = null,
    val allowdataedit: String? = null,
    val sendemail: String? = null,
    val customaccount: String? = null,
    val charsremove: String? = null,
    val handlecode: String? = null,
    val handlecodeconfig: String? = null,
    val fixedlogo: String? = null,
    val logourl: String? = null,
    val logoheaderurl: String? = null,
    val customfunctions: String? = null
) {
    /**
     * The match ignores case, and a null status matches neither OK nor ERROR, so both checks
     * return false.
     */
    val isSuccess get() = status.equals("OK", ignoreCase = true)
    fun isError() = status.equals("ERROR", ignoreCase = true)
    /**
     * True only when errors is non-null and holds at least one field.
     */
    fun hasValidationErrors() = !errors.isNullOrEmpty()

    /**
     * Picks one message in order: a non-blank message wins, then the first string of the first
     * field in errors' iteration order, then a fixed fallback text.
     */
    val firstErrorMessage: String get() {
        if (!message.isNullOrBlank()) {
            return message
        }

        if (hasValidationErrors()) {
            val firstFieldError = errors?.values?.firstOrNull()
            // Only the first field is checked, so if its list is empty the method returns the
            // fallback even when later fields hold messages.
            val firstMsg = firstFieldError?.firstOrNull()
            if (firstMsg != null) {
                return firstMsg
            }
        }
        return "Erro desconhecido"
    }


    // Member extension: reads the fields of the receiver, not of this instance
    fun AccountApiResponse.toSession() = AccountSession(
        status = status,
        message = message,
        idaccount = idaccount,
        accountname = accountname,
        branchname = branchname,
        idoptreadcode = idoptreadcode,
        optreadcode = optreadcode,
        idoptpallet = idoptpallet,
        optpallet = optpallet,
        idoptlistmode = idoptlistmode,
        optlistmode = optlistmode,
        listmode = listmode,
        allowdataedit = allowdataedit,
        sendemail = sendemail,
        customaccount = customaccount,
        charsremove = charsremove,
        handlecode = handlecode,
        handlecodeconfig = handlecodeconfig,
        fixedlogo = fixedlogo,
        logourl = logourl,
        logoheaderurl = logoheaderurl,
        customfunctions = customfunctions,
    )
}

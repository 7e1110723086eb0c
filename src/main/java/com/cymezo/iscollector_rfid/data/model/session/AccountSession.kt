/*
 * Holds an account's session data and option settings as read-only values; every field is nullable
 * and defaults to null, so a partly filled instance is valid.
 */
package com.cymezo.iscollector_rfid.data.model.session

/**
 * As a data class it compares by value and offers copy, so changing one setting means building a
 * new instance rather than editing this one.
 */
data class AccountSession(
    val status: String? = null,
    val message: String? = null,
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
    val employeecontrol: String? = null,
    val sendemail: String? = null,
    val customaccount: String? = null,
    val charsremove: String? = null,
    val handlecode: String? = null,
    val handlecodeconfig: String? = null,
    val fixedlogo: String? = null,
    val logourl: String? = null,
    val logoheaderurl: String? = null,
    val customfunctions: String? = null
)

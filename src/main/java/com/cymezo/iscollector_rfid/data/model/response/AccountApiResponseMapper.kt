/*
 * Copies status, message and every account setting from an AccountApiResponse into an
 * AccountSession, field by field; status_code and errors are not carried over.
 */
package com.cymezo.iscollector_rfid.data.model.response

import com.cymezo.iscollector_rfid.data.model.session.AccountSession

/**
 * As a top-level extension, this can be called on any response without being inside the class
 * scope.
 */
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

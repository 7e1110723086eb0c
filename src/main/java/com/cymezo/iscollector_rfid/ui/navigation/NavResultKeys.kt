/*
 * Shared string key constants for account, device and branch values, visible across this module.
 */
package com.cymezo.iscollector_rfid.ui.navigation

internal object NavResultKeys {
    const val ACCOUNT_ID = "accountId"
    const val ACCOUNT_NAME = "accountName"
    const val DEVICE_ID = "deviceId"
    const val BRANCH_NAME = "branchName"
}

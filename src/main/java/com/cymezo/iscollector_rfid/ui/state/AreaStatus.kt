/*
 * Two-state area progress held in AreaUiModel.status, kept apart from its displayStatus.
 */
package com.cymezo.iscollector_rfid.ui.state

enum class AreaStatus {
    PENDING,
    DONE
}

/*
 * Display states for an area, adding FINALIZED between PENDING and DONE.
 */
package com.cymezo.iscollector_rfid.ui.state

enum class AreaDisplayStatus {
    PENDING,
    FINALIZED,
    DONE
}

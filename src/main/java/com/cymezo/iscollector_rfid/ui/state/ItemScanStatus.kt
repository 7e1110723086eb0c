/*
 * Marks an item as pending, found or unexpected during a scan.
 */
package com.cymezo.iscollector_rfid.ui.state

enum class ItemScanStatus {
    PENDING,
    FOUND,
    UNEXPECTED
}

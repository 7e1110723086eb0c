/*
 * Wraps the getStats counts and derives the pending total and an activity flag from them.
 */
package com.cymezo.iscollector_rfid.data.local.db

data class CheckCountingStats(
    val totalExpected: Int,
    val totalScanned: Int,
    val totalFound: Int,
    val totalUnexpected: Int,
) {
    /**
     * Example: 10 expected and 7 found gives 3 pending.
     */
    val totalPending get() = totalExpected - totalFound
    /**
     * True once any EPC has been read for the check.
     */
    val hasActivity get() = totalScanned > 0
}

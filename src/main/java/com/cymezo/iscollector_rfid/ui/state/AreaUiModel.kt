/*
 * Per-area view state: ids, name, expected, found and unexpected counts, the set of found codes, a
 * sent-to-server flag, and two statuses.
 */
package com.cymezo.iscollector_rfid.ui.state

data class AreaUiModel(
    val idArea: Int,
    val rangeArea: Int,
    val areaName: String?,
    val status: AreaStatus,
    val expected: Int = 0,
    val found: Int = 0,
    val unexpected: Int = 0,

    val foundCodes: Set<String> = emptySet(),
    val sentToServer: Boolean = false,

    val displayStatus: AreaDisplayStatus = AreaDisplayStatus.PENDING
)

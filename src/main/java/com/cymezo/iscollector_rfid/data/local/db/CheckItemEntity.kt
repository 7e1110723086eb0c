/*
 * One row of check_items. The composite key makes sequence unique only within one idCheckCounting,
 * and the nullable columns may be absent.
 */
package com.cymezo.iscollector_rfid.data.local.db

import androidx.room.Entity

@Entity(
    tableName = "check_items",
    primaryKeys = ["idCheckCounting", "sequence"]
)
data class CheckItemEntity(
    val idCheckCounting: Int,
    val sequence: Int,
    val code: String,
    val description: String?,
    val extraInfo1: String?,
    val extraInfo2: String?,
    val reqData: Int?,
    val qtyCompare: Double?
)

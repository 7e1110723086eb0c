/*
 * Room row for one reading session; endedAt stays null while it is open, and the optional idArea,
 * idCheckCounting and idInventory tie it to a counting.
 */
package com.cymezo.iscollector_rfid.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "uhf_sessions")
data class UhfSessionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val startedAt: Long,
    val endedAt: Long? = null,
    val name: String? = null,
    val sentToServer: Boolean = false,
    val type: String = "SINGLE",
    val idCheckCounting: Int? = null,
    val idInventory: Int? = null,
    val idArea: Int? = null
)

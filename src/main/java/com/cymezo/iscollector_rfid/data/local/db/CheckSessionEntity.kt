/*
 * One row of check_session. Room generates id when a row is inserted with 0, and endedAt stays
 * null until it is set.
 */
package com.cymezo.iscollector_rfid.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "check_session")
data class CheckSessionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val idCheckCounting: Int,          // chave lógica
    val startedAt: Long,               // epoch
    val endedAt: Long? = null
)

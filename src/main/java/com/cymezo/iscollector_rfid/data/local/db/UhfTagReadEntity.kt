/*
 * Holds one tag read per session: EPC, optional RSSI text, first-read time.
 */
package com.cymezo.iscollector_rfid.data.local.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

@Entity(
    tableName = "uhf_tag_reads",
    primaryKeys = ["sessionId", "epc"],
    foreignKeys = [ForeignKey(entity = UhfSessionEntity::class, parentColumns = ["id"], childColumns = ["sessionId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("sessionId")]
)
data class UhfTagReadEntity(
    val sessionId: Long,
    val epc: String,
    val rssiMax: String?,
    val firstReadAt: Long,
)

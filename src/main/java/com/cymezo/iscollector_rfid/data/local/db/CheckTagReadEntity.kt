/*
 * One row of check_tag_reads. The composite key keeps one row per epc per session, and the index
 * serves lookups by checkSessionId.
 */
package com.cymezo.iscollector_rfid.data.local.db

import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "check_tag_reads",
    primaryKeys = ["checkSessionId", "epc"],
    indices = [Index("checkSessionId")]
)
data class CheckTagReadEntity(
    val checkSessionId: Long,
    val epc: String,
    val rssiMax: String?,
    val firstReadAt: Long
)

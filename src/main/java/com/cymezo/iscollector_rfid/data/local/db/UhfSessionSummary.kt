/*
 * Row shape for observeSessionSummaries: session columns plus tagCount, with property names
 * matching that query's aliases.
 */
package com.cymezo.iscollector_rfid.data.local.db

data class UhfSessionSummary(
    val sessionId: Long,
    val startedAt: Long,
    val endedAt: Long?,
    val tagCount: Int,
    val name: String?,
    val sentToServer: Boolean,
    val type: String,
    val idCheckCounting: Int?,
    val idInventory: Int?,
    val idArea: Int?
)

/*
 * Room row for one line item of an inventory; the description, extra info, reqData and qtyCompare
 * columns may be null.
 */
package com.cymezo.iscollector_rfid.data.local.db

import androidx.room.Entity
import androidx.room.Index

/**
 * sequence is unique only within one idInventory.
 */
@Entity(
    tableName = "inventory_items",
    primaryKeys = ["idInventory", "sequence"],
    indices = [Index("idInventory")]
)
data class InventoryItemEntity(
    val idInventory: Int,
    val sequence: Int,
    val code: String,
    val description: String?,
    val extraInfo1: String?,
    val extraInfo2: String?,
    val reqData: Int?,
    val qtyCompare: Double?
)

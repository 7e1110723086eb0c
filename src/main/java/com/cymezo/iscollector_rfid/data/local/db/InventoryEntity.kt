/*
 * Room row for one inventory, keyed by idInventory. Each option is held as an id column paired
 * with a text column, and flags are stored as strings.
 */
package com.cymezo.iscollector_rfid.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "inventories")
data class InventoryEntity(
    @PrimaryKey
    val idInventory: Int,
    val description: String,
    val idOptReadCode: Int,
    val optReadCode: String,
    val idOptPallet: Int,
    val optPallet: String,
    val idOptListMode: Int,
    val optListMode: String,
    val allowDataEdit: String,
    val dateInfo: String,
    val employeeControl: String,
    val qtyItems: Int,
    val functions: String
)

/*
 * Room row for one sector of an inventory, holding area totals and an optional countDuration text.
 */
package com.cymezo.iscollector_rfid.data.local.db

import androidx.room.Entity
import androidx.room.Index

/**
 * Because the key is composite, the same idSector can appear under several inventories.
 */
@Entity(
    tableName = "inventory_sectors",
    primaryKeys = ["idSector", "idInventory"],
    indices = [Index("idInventory")]
)
data class InventorySectorEntity(
    val idSector: Int,
    val idInventory: Int,
    val sectorName: String,
    val qtyArea: Int,
    val qtyAreaCompleted: Int,
    val countDuration: String?
)

/*
 * Room row for one area, tied to its sector and inventory only by plain id columns with no
 * declared foreign keys.
 */
package com.cymezo.iscollector_rfid.data.local.db

import androidx.room.Entity
import androidx.room.Index

/**
 * idArea alone is unique, and the idSector index backs the sector-based area queries.
 */
@Entity(
    tableName = "inventory_areas",
    primaryKeys = ["idArea"],
    indices = [Index("idSector")]
)
data class InventoryAreaEntity(
    val idArea: Int,
    val idSector: Int,
    val idInventory: Int,
    val rangeArea: Int,
    val areaName: String?,
    val completed: String
)

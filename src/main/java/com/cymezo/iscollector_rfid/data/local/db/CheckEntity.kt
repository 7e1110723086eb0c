/*
 * One row of the checks table, keyed by idCheckCounting. CheckDao.updateCheck sets every other
 * column by name, so any column added here must also be added to that query.
 */
package com.cymezo.iscollector_rfid.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "checks")
data class CheckEntity(
    @PrimaryKey
    val idCheckCounting: Int,
    val description: String,
    val idCheckMode: Int,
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
    val sourceInventory: Int
)

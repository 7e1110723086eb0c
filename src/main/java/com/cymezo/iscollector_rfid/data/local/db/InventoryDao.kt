/*
 * Room DAO for the inventories table, with suspend reads, counts and writes. Inserts ignore ids
 * that already exist, so fields on a stored row change only through updateInventory. deleteNotIn
 * drops ids absent from a given list, which trims the table down to a known set.
 */
package com.cymezo.iscollector_rfid.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface InventoryDao {

    /**
     * A row whose idInventory already exists is skipped and keeps its old values; only new ids are
     * added.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAllIgnore(inventories: List<InventoryEntity>)

    @Query("SELECT * FROM inventories ORDER BY idInventory ASC")
    suspend fun getAll(): List<InventoryEntity>

    /**
     * An empty ids list makes NOT IN () true for every row, so the whole table is deleted.
     */
    @Query("DELETE FROM inventories WHERE idInventory NOT IN (:ids)")
    suspend fun deleteNotIn(ids: List<Int>)

    @Query("SELECT COUNT(*) FROM inventories")
    suspend fun count(): Int

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM inventories WHERE idInventory = :idInventory")
    suspend fun getById(idInventory: Int): InventoryEntity?

    @Query("""UPDATE inventories SET description = :description,
              idOptReadCode = :idOptReadCode, optReadCode = :optReadCode,
              idOptPallet = :idOptPallet, optPallet = :optPallet,
              idOptListMode = :idOptListMode, optListMode = :optListMode,
              allowDataEdit = :allowDataEdit, dateInfo = :dateInfo,
              employeeControl = :employeeControl, qtyItems = :qtyItems,
              functions = :functions
              WHERE idInventory = :idInventory""")
    /**
     * Overwrites every column except the key, and affects nothing when idInventory has no row.
     */
    suspend fun updateInventory(
        idInventory: Int, description: String,
        idOptReadCode: Int, optReadCode: String,
        idOptPallet: Int, optPallet: String,
        idOptListMode: Int, optListMode: String,
        allowDataEdit: String, dateInfo: String,
        employeeControl: String, qtyItems: Int, functions: String
    )

}

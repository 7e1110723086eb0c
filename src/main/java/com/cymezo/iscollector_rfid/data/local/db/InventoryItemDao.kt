/*
 * Room DAO for inventory_items. It works per inventory, storing items in bulk and reading,
 * counting or clearing them by idInventory.
 */
package com.cymezo.iscollector_rfid.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface InventoryItemDao {

    /**
     * A clash on (idInventory, sequence) replaces the stored item with the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertItems(items: List<InventoryItemEntity>)

    /**
     * Items come back in sequence order, and an unknown inventory gives an empty list.
     */
    @Query("SELECT * FROM inventory_items WHERE idInventory = :idInventory ORDER BY sequence ASC")
    suspend fun getItems(idInventory: Int): List<InventoryItemEntity>

    @Query("DELETE FROM inventory_items WHERE idInventory = :idInventory")
    suspend fun deleteItems(idInventory: Int)

    @Query("SELECT COUNT(*) FROM inventory_items WHERE idInventory = :idInventory")
    suspend fun countItems(idInventory: Int): Int

}

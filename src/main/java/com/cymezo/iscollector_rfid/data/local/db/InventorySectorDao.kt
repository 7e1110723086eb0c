/*
 * Room DAO for both sectors and areas. Sectors are stored and cleared per inventory. Areas are
 * fetched by sector ids or area ids, and their completed value is set one area at a time.
 */
package com.cymezo.iscollector_rfid.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface InventorySectorDao {

    /**
     * A clash on (idSector, idInventory) replaces the stored sector.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSectors(sectors: List<InventorySectorEntity>)

    @Query("SELECT * FROM inventory_sectors WHERE idInventory = :idInventory ORDER BY idSector ASC")
    suspend fun getSectors(idInventory: Int): List<InventorySectorEntity>

    /**
     * Only sector rows are deleted, and areas whose idSector pointed at them stay in
     * inventory_areas.
     */
    @Query("DELETE FROM inventory_sectors WHERE idInventory = :idInventory")
    suspend fun deleteSectors(idInventory: Int)

    @Query("SELECT COUNT(*) FROM inventory_sectors WHERE idInventory = :idInventory")
    suspend fun countSectors(idInventory: Int): Int

    /**
     * Results are grouped by sector, then by area; an empty id list returns no rows.
     */
    @Query("SELECT * FROM inventory_areas WHERE idSector IN (:sectorIds) ORDER BY idSector, idArea")
    suspend fun getAreasForSectors(sectorIds: List<Int>): List<InventoryAreaEntity>

    /**
     * No ORDER BY, so the order of the rows is not fixed.
     */
    @Query("SELECT * FROM inventory_areas WHERE idArea IN (:areaIds)")
    suspend fun getAreasByIds(areaIds: List<Int>): List<InventoryAreaEntity>

    @Query("SELECT * FROM inventory_areas WHERE idArea = :idArea")
    suspend fun getArea(idArea: Int): InventoryAreaEntity?


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAreas(areas: List<InventoryAreaEntity>)

    /**
     * Changes only the area row; qtyAreaCompleted on its sector is left as it was.
     */
    @Query("UPDATE inventory_areas SET completed = :completed WHERE idArea = :idArea")
    suspend fun updateAreaCompleted(idArea: Int, completed: String)

}

/*
 * Room data access for the checks table, with every query suspending and keyed by idCheckCounting.
 * A caller can bring the table in line with a fresh list in three steps: insertAllIgnore adds new
 * ids, updateCheck overwrites rows that already exist, and deleteNotIn removes ids missing from
 * the list.
 */
package com.cymezo.iscollector_rfid.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CheckDao {
    /**
     * Rewrites every non-key column of the matching row. If no row has that id, nothing changes
     * and no row is inserted.
     */
    @Query(
        """
        UPDATE checks 
        SET 
            description = :description,
            idCheckMode = :idCheckMode,
            idOptReadCode = :idOptReadCode,
            optReadCode = :optReadCode,
            idOptPallet = :idOptPallet,
            optPallet = :optPallet,
            idOptListMode = :idOptListMode,
            optListMode = :optListMode,
            allowDataEdit = :allowDataEdit,
            dateInfo = :dateInfo,
            employeeControl = :employeeControl,
            qtyItems = :qtyItems,
            sourceInventory = :sourceInventory
        WHERE idCheckCounting = :idCheckCounting
    """
    )
    suspend fun updateCheck(
        idCheckCounting: Int,
        description: String,
        idCheckMode: Int,
        idOptReadCode: Int,
        optReadCode: String,
        idOptPallet: Int,
        optPallet: String,
        idOptListMode: Int,
        optListMode: String,
        allowDataEdit: String,
        dateInfo: String,
        employeeControl: String,
        qtyItems: Int,
        sourceInventory: Int
    )

    /**
     * IGNORE skips any entity whose idCheckCounting already exists, so existing rows keep their
     * old values.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAllIgnore(checks: List<CheckEntity>)

    @Query("SELECT * FROM checks")
    suspend fun getAll(): List<CheckEntity>

    @Query("SELECT COUNT(1) FROM checks")
    suspend fun count(): Int

    @Query("DELETE FROM checks")
    suspend fun deleteAll()

    /**
     * An empty ids list matches every row in SQLite, so it clears the table.
     */
    @Query("DELETE FROM checks WHERE idCheckCounting NOT IN (:ids)")
    suspend fun deleteNotIn(ids: List<Int>)

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM checks WHERE idCheckCounting = :idCheckCounting LIMIT 1")
    suspend fun getById(idCheckCounting: Int): CheckEntity?

}

/*
 * Reads and writes the per-area finalizado and trasmitido flags in areafinalizado, keeping one row
 * per idArea.
 */
package com.cymezo.iscollector_rfid.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AreaFinalizadoDao {

    /**
     * Returns null when the area has no row yet.
     */
    @Query("SELECT * FROM areafinalizado WHERE idArea = :idArea")
    suspend fun get(idArea: Int): AreaFinalizadoEntity?

    @Query("SELECT * FROM areafinalizado WHERE idArea IN (:ids)")
    suspend fun getAll(ids: List<Int>): List<AreaFinalizadoEntity>

    /**
     * REPLACE overwrites an existing row with the same idArea, so both flags take the values
     * passed in.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(area: AreaFinalizadoEntity)

    /**
     * Changes only an existing row. For an area that was never upserted it does nothing, so call
     * upsert first.
     */
    @Query("UPDATE areafinalizado SET finalizado = :value WHERE idArea = :idArea")
    suspend fun setFinalizado(idArea: Int, value: String)

    @Query("UPDATE areafinalizado SET trasmitido = :value WHERE idArea = :idArea")
    suspend fun setTrasmitido(idArea: Int, value: String)

    @Query("DELETE FROM areafinalizado WHERE idArea = :idArea")
    suspend fun delete(idArea: Int)

    /**
     * An empty ids list matches no rows and deletes nothing.
     */
    @Query("DELETE FROM areafinalizado WHERE idArea IN (:ids)")
    suspend fun deleteAll(ids: List<Int>)
}

/*
 * Room data access for the product_description table. It offers a paged source and a full list,
 * both ordered by id, plus bulk insert-or-replace, wipe, count and a lookup by code.
 */
package com.cymezo.iscollector_rfid.data.local.db

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ProductDescriptionDao {

    @Query("SELECT * FROM product_description ORDER BY id ASC")
    fun pagingSource(): PagingSource<Int, ProductDescriptionEntity>

    @Query("SELECT * FROM product_description ORDER BY id ASC")
    suspend fun getAllList(): List<ProductDescriptionEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<ProductDescriptionEntity>)

    @Query("DELETE FROM product_description")
    suspend fun deleteAll()

    @Query("SELECT COUNT(*) FROM product_description")
    suspend fun count(): Int

    /**
     * Returns null when no row has this code; if several rows share it, LIMIT 1 without ORDER BY
     * leaves the returned row unspecified.
     */
    @Query("SELECT * FROM product_description WHERE code = :epc LIMIT 1")
    suspend fun findByCode(epc: String): ProductDescriptionEntity?
}

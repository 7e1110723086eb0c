/*
 * Manages the stored items of each check and measures its progress against tag reads from sessions
 * typed 'CHECK'. Items belong to a check through idCheckCounting and are kept in sequence order.
 * getStats matches item codes against read EPCs to produce the expected, scanned, found and
 * unexpected counts that CheckCountingStats wraps.
 */
package com.cymezo.iscollector_rfid.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CheckCountingDao {

    /**
     * REPLACE overwrites an item that has the same (idCheckCounting, sequence).
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertItems(items: List<CheckItemEntity>)

    @Query("DELETE FROM check_items WHERE idCheckCounting = :idCheckCounting")
    suspend fun deleteItems(idCheckCounting: Int)

    @Query("SELECT COUNT(*) FROM check_items WHERE idCheckCounting = :idCheckCounting")
    suspend fun countItems(idCheckCounting: Int): Int

    @Query("SELECT * FROM check_items WHERE idCheckCounting = :idCheckCounting ORDER BY sequence")
    suspend fun getItems(idCheckCounting: Int): List<CheckItemEntity>

    /**
     * Each count is a separate subquery over the same check id. Example: items A and B, with reads
     * A and C in the check's sessions, give expected 2, scanned 2, found 1 and unexpected 1. An
     * item read in several sessions is found once.
     */
    @Query("""
        SELECT
            (SELECT COUNT(*) FROM check_items WHERE idCheckCounting = :id) AS totalExpected,
            (SELECT COUNT(DISTINCT epc) FROM uhf_tag_reads utr
             INNER JOIN uhf_sessions us ON us.id = utr.sessionId
             WHERE us.idCheckCounting = :id AND us.type = 'CHECK') AS totalScanned,
            (SELECT COUNT(DISTINCT ci.sequence) FROM check_items ci
             INNER JOIN uhf_tag_reads utr ON utr.epc = ci.code
             INNER JOIN uhf_sessions us ON us.id = utr.sessionId
             WHERE ci.idCheckCounting = :id AND us.idCheckCounting = :id AND us.type = 'CHECK') AS totalFound,
            (SELECT COUNT(DISTINCT utr.epc) FROM uhf_tag_reads utr
             INNER JOIN uhf_sessions us ON us.id = utr.sessionId
             WHERE us.idCheckCounting = :id AND us.type = 'CHECK'
               AND utr.epc NOT IN (
                   SELECT ci.code FROM check_items ci WHERE ci.idCheckCounting = :id
               )) AS totalUnexpected
    """)
    suspend fun getStats(id: Int): CheckCountingStats

    /**
     * Remove itens órfãos (idCheckCounting não existe na tabela checks).
     */
    @Query("DELETE FROM check_items WHERE idCheckCounting NOT IN (SELECT idCheckCounting FROM checks)")
    suspend fun deleteOrphanItems()
}

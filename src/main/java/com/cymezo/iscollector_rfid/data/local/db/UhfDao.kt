/*
 * Room access to UHF reading sessions and their tag reads. A session is inserted first, and its
 * returned id links the reads stored through insertTagsIgnore. A session is closed by setting
 * endedAt and reopened by clearing it. Sessions are grouped by idArea or idCheckCounting, and
 * queries on those keys gather distinct EPCs, read counts and the sent flag of the newest session.
 * observeSessionSummaries re-emits whenever Room sees either table change.
 */
package com.cymezo.iscollector_rfid.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface UhfDao {

    // ── Sessions ────────────────────────────────────────────────

    @Insert
    suspend fun insertSession(session: UhfSessionEntity): Long

    /**
     * IGNORE skips any row that hits a primary-key or unique conflict and keeps the stored row,
     * instead of aborting the whole batch.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertTagsIgnore(tags: List<UhfTagReadEntity>)

    @Query("SELECT * FROM uhf_sessions WHERE id = :id")
    suspend fun getSession(id: Long): UhfSessionEntity?

    @Query("""
        SELECT
            s.id            AS sessionId,
            s.startedAt,
            s.endedAt,
            COUNT(t.epc)     AS tagCount,
            s.name,
            s.sentToServer,
            s.type,
            s.idCheckCounting,
            s.idInventory,
            s.idArea
        FROM uhf_sessions s
        LEFT JOIN uhf_tag_reads t ON t.sessionId = s.id
        GROUP BY s.id
        ORDER BY s.startedAt DESC
    """)
    /**
     * The LEFT JOIN keeps sessions with no reads, and they get tagCount 0 because COUNT(t.epc)
     * skips the null join rows. Columns are aliased to match UhfSessionSummary, and the newest
     * start comes first.
     */
    fun observeSessionSummaries(): Flow<List<UhfSessionSummary>>

    @Query("UPDATE uhf_sessions SET endedAt = :endedAt WHERE id = :id")
    suspend fun closeSession(id: Long, endedAt: Long)

    @Query("UPDATE uhf_sessions SET endedAt = NULL WHERE id = :id")
    suspend fun reopenSession(id: Long)

    @Query("SELECT COUNT(*) FROM uhf_tag_reads WHERE sessionId = :sessionId")
    suspend fun countTagsForSession(sessionId: Long): Int

    @Query("SELECT t.*, p.description, p.extraInfo1, p.extraInfo2 FROM uhf_tag_reads t LEFT JOIN product_description p ON p.code = t.epc WHERE t.sessionId = :sessionId ORDER BY t.firstReadAt ASC")
    suspend fun getTagsForSession(sessionId: Long): List<UhfTagReadWithDescription>

    @Query("UPDATE uhf_sessions SET sentToServer = :sent WHERE id = :id")
    suspend fun updateSentToServer(id: Long, sent: Boolean)

    @Query("UPDATE uhf_sessions SET name = :name WHERE id = :id")
    suspend fun updateSessionName(id: Long, name: String)

    @Query("DELETE FROM uhf_sessions WHERE id = :sessionId")
    suspend fun deleteSession(sessionId: Long)

    @Query("UPDATE uhf_tag_reads SET rssiMax = :rssiMax WHERE sessionId = :sessionId AND epc = :epc")
    suspend fun updateRssiMax(sessionId: Long, epc: String, rssiMax: String)

    // ── Área Counting ────────────────────────────────────────────

    @Query("SELECT DISTINCT t.epc FROM uhf_tag_reads t INNER JOIN uhf_sessions s ON t.sessionId = s.id WHERE s.idArea = :idArea")
    suspend fun getScannedEpcsByArea(idArea: Int): List<String>

    /**
     * DISTINCT collapses an EPC read in several sessions of the same check counting into a single
     * entry.
     */
    @Query("SELECT DISTINCT t.epc FROM uhf_tag_reads t INNER JOIN uhf_sessions s ON t.sessionId = s.id WHERE s.idCheckCounting = :idCheckCounting")
    suspend fun getAllScannedEpcsByCheck(idCheckCounting: Int): List<String>

    /**
     * Picks the latest session by startedAt, whereas isLatestSentByArea and
     * getSentStatusBatchByArea pick the highest id. The two agree only while ids rise with start
     * times.
     */
    @Query("SELECT * FROM uhf_sessions WHERE idArea = :idArea ORDER BY startedAt DESC LIMIT 1")
    suspend fun getLastSessionByArea(idArea: Int): UhfSessionEntity?

    @Query("SELECT * FROM uhf_sessions WHERE idCheckCounting = :idCheckCounting ORDER BY startedAt DESC LIMIT 1")
    suspend fun getLastSessionByCheck(idCheckCounting: Int): UhfSessionEntity?

    @Query("DELETE FROM uhf_sessions WHERE idCheckCounting = :idCheckCounting")
    suspend fun deleteSessionsByCheckCounting(idCheckCounting: Int)

    @Query("DELETE FROM uhf_sessions WHERE idArea = :idArea")
    suspend fun deleteSessionsByArea(idArea: Int)

    // Sent flag of the most recent session of the area (false when there is none)
    @Query("SELECT COALESCE((SELECT sentToServer FROM uhf_sessions WHERE idArea = :idArea ORDER BY id DESC LIMIT 1), 0)")
    suspend fun isLatestSentByArea(idArea: Int): Boolean

    // Sent flag of the most recent session of the check counting (false when there is none)
    @Query("SELECT COALESCE((SELECT sentToServer FROM uhf_sessions WHERE idCheckCounting = :idCheckCounting ORDER BY id DESC LIMIT 1), 0)")
    suspend fun isLatestSentByCheck(idCheckCounting: Int): Boolean

    /**
     * Unlike getScannedEpcsByArea, this counts every read row across the area's sessions, so an
     * EPC read in two sessions counts twice.
     */
    @Query("SELECT COUNT(t.epc) FROM uhf_sessions s INNER JOIN uhf_tag_reads t ON t.sessionId = s.id WHERE s.idArea = :idArea")
    suspend fun getScannedCountByArea(idArea: Int): Int

    // Batch queries
    @Query("SELECT t.epc AS epc, s.idArea AS idArea FROM uhf_tag_reads t INNER JOIN uhf_sessions s ON t.sessionId = s.id WHERE s.idArea IN (:areaIds)")
    suspend fun getScannedEpcsBatchByArea(areaIds: List<Int>): List<AreaEpcRow>

    /**
     * The correlated subquery keeps, for each requested area, only its highest-id session. An area
     * with no sessions yields no row at all, where isLatestSentByArea would return false.
     */
    @Query("SELECT s.idArea AS idArea, s.sentToServer FROM uhf_sessions s WHERE s.id = (SELECT MAX(s2.id) FROM uhf_sessions s2 WHERE s2.idArea = s.idArea) AND s.idArea IN (:areaIds)")
    suspend fun getSentStatusBatchByArea(areaIds: List<Int>): List<AreaSentRow>

}

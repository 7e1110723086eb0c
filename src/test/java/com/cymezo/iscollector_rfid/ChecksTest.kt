/*
 * Covers two things about checks. A refresh replaces the locally stored checks with the server's
 * list, removing a stale check together with its items, and a tapped check opens its counting
 * screen. A database file built at version 8 by the app's own migrations is upgraded, and each
 * session's tag reads must stay reachable through uhfDao. The second test writes that file
 * directly with SupportSQLiteOpenHelper, so the Room singleton has to be closed and cleared first.
 */
package com.cymezo.iscollector_rfid

import android.content.Context
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.test.core.app.ApplicationProvider
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.local.db.CheckEntity
import com.cymezo.iscollector_rfid.data.local.db.CheckItemEntity
import com.cymezo.iscollector_rfid.start.AppRule
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChecksTest {
    @get:Rule
    val app = AppRule()

    /**
     * This is a getter, so once INSTANCE has been set to null, a later use goes through
     * getInstance again instead of reusing the closed instance.
     */
    private val db get() = AppDatabase.getInstance(ApplicationProvider.getApplicationContext())

    @Test
    fun refreshStoresTheServersChecksDropsTheOthersAndATapOpensItsCounting() {
        // A check the server no longer has, with one item of its own.
        runBlocking {
            // Id 999 is not in the server's answer, so after the refresh both this row and the
            // item stored under check 999 must be gone.
            db.checkDao().insertAllIgnore(listOf(CheckEntity(999, "Conferência antiga", 1, 1, "", 1, "", 1, "", "N", "2025-01-01 00:00:00", "N", 1, 0)))
            db.checkCountingDao().insertItems(listOf(CheckItemEntity(999, 1, "E28011606000020000000999", "Antigo", null, null, 1, 0.0)))
        }
        app.settle()
        app.step("tap:Conferências")
        assertTrue(app.screen(), "Conferência antiga" in app.screen())

        app.step("tap:Atualizar")
        // The refresh is awaited with a fixed 1500 ms settle, not by polling.
        app.settle(1500)
        val screen = app.screen()
        assertTrue(screen, "2 conferências" in screen)
        assertTrue(screen, "Conferência NF 12345 - Recebimento | 2025-05-12 14:30:00 · 7 itens" in screen)
        assertTrue(screen, "Conferência Transferência 778 - CD Sul" in screen)
        assertTrue(screen, "Atualizado em 2025-05-16 10:00:00" in screen)
        assertFalse(screen, "Conferência antiga" in screen)
        runBlocking {
            // The database is checked as well as the screen: getById must give null and countItems
            // 0. This shows the stale check's items are deleted, not just hidden.
            assertEquals(null, db.checkDao().getById(999))
            assertEquals(0, db.checkCountingDao().countItems(999))
        }

        app.step("tap:Conferência NF 12345 - Recebimento")
        // The check opens with no items stored and offers to download them.
        assertTrue(app.screen(), "0 itens na lista" in app.screen())
        assertTrue(app.screen(), "Baixar itens" in app.screen())
    }

    @Test
    fun anInstallAtVersionEightUpgradesKeepingEachCheckSessionsReads() {
        val context: Context = ApplicationProvider.getApplicationContext()
        // Reflection reaches AppDatabase's INSTANCE and MIGRATION_n_m fields by name, so renaming
        // any of them breaks this test at run time rather than at compile time.
        fun field(name: String) = AppDatabase::class.java.getDeclaredField(name).apply { isAccessible = true }
        // Closes the open singleton and nulls it, so the file can be deleted and the next
        // getInstance opens the file built here.
        field("INSTANCE").run { (get(null) as AppDatabase).close(); set(null, null) }
        context.deleteDatabase("cymezo.db")
        // The file as version 8 left it, built by the app's own migrations: one check counted in two
        // sessions, one read in each.
        val old = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context).name("cymezo.db").callback(object : SupportSQLiteOpenHelper.Callback(1) {
                // The callbacks at version 1 are empty, so every table comes from the migrations
                // applied below.
                override fun onCreate(db: SupportSQLiteDatabase) {}
                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            }).build()
        )
        // MIGRATION_1_2 through MIGRATION_7_8 are applied in order to reach the version-8 schema.
        // The rows are then inserted by position, so each value list must match that schema's
        // column order.
        old.writableDatabase.run {
            (1..7).forEach { (field("MIGRATION_${it}_${it + 1}").get(null) as Migration).migrate(this) }
            execSQL("INSERT INTO checks VALUES (501, 'Conferência NF 12345', 1, 1, '', 1, '', 1, '', 'N', '', 'N', 2, 0)")
            execSQL("INSERT INTO check_sessions VALUES (1, 501, 1000, 2000), (2, 501, 3000, 4000)")
            execSQL("INSERT INTO check_tag_reads VALUES (1, 'E28011606000020000000501', '-50', 1500), (2, 'E28011606000020000000502', '-61', 3500)")
            // Stamping the file as version 8 makes Room treat it as version 8 and run only the
            // later migrations on its next open.
            version = 8
        }
        old.close()

        var reads: List<List<String>>? = null
        // The query runs on a separate thread that is joined. Session 1 must give only the first
        // EPC and session 2 only the second.
        thread { reads = runBlocking { listOf(1L, 2L).map { id -> db.uhfDao().getTagsForSession(id).map { it.epc } } } }.join()
        assertEquals(listOf(listOf("E28011606000020000000501"), listOf("E28011606000020000000502")), reads)
    }
}

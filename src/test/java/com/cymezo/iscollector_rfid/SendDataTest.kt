/*
 * Exercises the send-data screen over sessions written straight into Room the way the scan screens
 * write them. After each action it checks both the list on screen and the database. session()
 * builds each stored session from a base entity, until() waits for an outcome without failing on
 * timeout, and open() navigates from the home screen. Sessions inserted before open() show at
 * once, while those inserted after it must arrive through the list's observation.
 */
package com.cymezo.iscollector_rfid

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.local.db.AreaFinalizadoEntity
import com.cymezo.iscollector_rfid.data.local.db.InventoryAreaEntity
import com.cymezo.iscollector_rfid.data.local.db.InventoryEntity
import com.cymezo.iscollector_rfid.data.local.db.InventorySectorEntity
import com.cymezo.iscollector_rfid.data.local.db.ProductDescriptionEntity
import com.cymezo.iscollector_rfid.data.local.db.UhfSessionEntity
import com.cymezo.iscollector_rfid.data.local.db.UhfTagReadEntity
import com.cymezo.iscollector_rfid.start.AppRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The send-data screen over sessions stored as the scan screens store them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class SendDataTest {
    @get:Rule
    val app = AppRule()

    private val db get() = AppDatabase.getInstance(ApplicationProvider.getApplicationContext())
    private val t0 = 1_700_000_000_000L

    /** Stores [e] closed after [seconds], one read per EPC; its startedAt counts hours (a later one lists higher). */
    private fun session(e: UhfSessionEntity, vararg epcs: String, seconds: Long = 60) = runBlocking {
        // A startedAt of 2 becomes t0 plus two hours, and seconds = 125 puts endedAt 125 000 ms
        // later, which the list shows as Duração: 2m 5s.
        val id = db.uhfDao().insertSession(e.copy(startedAt = t0 + e.startedAt * 3_600_000, endedAt = t0 + e.startedAt * 3_600_000 + seconds * 1000))
        // The RSSI text is "-4" plus the read's index, so the first EPC shows "-40" and the second
        // "-41".
        db.uhfDao().insertTagsIgnore(epcs.mapIndexed { i, epc -> UhfTagReadEntity(id, epc, "-4$i", t0 + i * 1000L) })
        id
    }

    private fun dbSession(id: Long) = runBlocking { db.uhfDao().getSession(id) }

    /**
     * Each failure message starts with the missing text, followed by the whole screen.
     */
    private fun assertShows(vararg texts: String) = app.screen().let { s -> texts.forEach { assertTrue("$it\n$s", it in s) } }

    /** Waits for the database, the server and the screen (a loaded machine may be slow). */
    private fun until(condition: () -> Boolean) {
        // A timeout is swallowed, so the test goes on and the assertion after the wait fails with
        // the real screen or value.
        runCatching { app.compose.waitUntil(10_000) { condition() } }
        app.settle()
    }

    private fun open() {
        app.step("tap:Enviar dados")
        // Either the session count or the empty message means the list has loaded.
        until { app.screen().let { "sessões" in it || "Nenhuma sessão" in it } }
    }

    @Test
    fun listShowsEverySessionAndFollowsNewScans() {
        open()
        // The sessions below are inserted while the screen is open and must appear without
        // reopening it.
        assertShows("Nenhuma sessão registrada")
        session(UhfSessionEntity(startedAt = 0), "E1", "E2", "E3", seconds = 125)
        session(UhfSessionEntity(startedAt = 1, type = "CHECK", idCheckCounting = 501), "E1", "E2")
        session(UhfSessionEntity(startedAt = 2, type = "INVENTORY", idInventory = 101, idArea = 1102, sentToServer = true), "E1")
        until { "3 sessões" in app.screen() }
        // Free scans show as Leitura livre, CHECK sessions by their check id, and INVENTORY
        // sessions by their area id, so 1102 appears rather than inventory 101.
        assertShows("3 sessões", "Leitura livre", "3 tags", "Duração: 2m 5s", "Conferência 501", "2 tags",
            "Inventário 1102", "1 tags", "Enviado", "Não enviado")
    }

    @Test
    fun renameStoresTheTrimmedName() {
        val id = session(UhfSessionEntity(startedAt = 0), "E1")
        open()
        app.step("tap:✏️")
        app.step("type:Nome da sessão=  Loja 1 ")
        app.step("tap:OK")
        // Waits on the stored value, since the write to Room may finish after the dialog has
        // closed.
        until { dbSession(id)?.name == "Loja 1" }
        assertEquals("Loja 1", dbSession(id)?.name)
        assertShows("Loja 1")
    }

    @Test
    fun tagsShowRssiTimeAndTheStoredProductsDescription() {
        runBlocking {
            db.productDescriptionDao().insertAll(listOf(ProductDescriptionEntity(code = "E28011606000020000000001",
                description = "Camiseta azul M", extraInfo1 = "Cor: azul", extraInfo2 = "Tam: M", sequence = 1, reqData = 0, qtyCompare = 0.0)))
        }
        session(UhfSessionEntity(startedAt = 0, name = "Loja"), "E28011606000020000000001", "E28011606000020000000077")
        open()
        app.step("tap:Ver tags")
        until { "Camiseta azul M" in app.screen() }
        assertShows("Tags: 2", "E28011606000020000000001", "-40", "Camiseta azul M", "Cor: azul", "Tam: M",
            "E28011606000020000000077", "-41")
        // Only the first code has a stored description; the other EPC is listed without one, so
        // "Camiseta" appears on exactly one line.
        assertEquals(1, app.screen().lines().count { "Camiseta" in it })
    }

    @Test
    fun deleteAsksFirstAndWarnsOnlyWhenNotSent() {
        val sent = session(UhfSessionEntity(startedAt = 0, name = "Enviada", sentToServer = true), "E1")
        val unsent = session(UhfSessionEntity(startedAt = 1, name = "Pendente"), "E1", "E2")
        open()
        // The unsent session (startedAt 1) lists above the sent one, so the first delete icon
        // belongs to it.
        app.step("tap:🗑️")
        assertShows("Excluir esta sessão?", "Sessão ainda não enviada!")
        app.step("tap:Cancelar")
        assertTrue(dbSession(unsent) != null)
        app.step("tap:🗑️")
        app.step("tap:Excluir")
        until { "1 sessões" in app.screen() }
        assertNull(dbSession(unsent))
        // Deleting a session also removes its tag reads.
        assertEquals(0, runBlocking { db.uhfDao().countTagsForSession(unsent) })
        app.step("tap:🗑️")
        assertShows("Excluir esta sessão?")
        // The remaining session was sent, so it still asks for confirmation but shows no unsent
        // warning.
        assertFalse(app.screen().contains("Sessão ainda não enviada!"))
        app.step("tap:Excluir")
        until { "Nenhuma sessão" in app.screen() }
        assertNull(dbSession(sent))
        assertShows("Nenhuma sessão registrada")
    }

    @Test
    fun sendingAFreeScanMarksItSent() {
        val id = session(UhfSessionEntity(startedAt = 0), "E28011606000020000000001", "E28011606000020000000002")
        open()
        app.step("tap:Enviar ao servidor")
        until { "Enviado" in app.screen() }
        assertEquals(true, dbSession(id)?.sentToServer)
        assertShows("Enviado")
    }

    @Test
    fun aRefusedSendShowsTheServersMessageAndStaysUnsent() {
        // The server does not know check 999, so the send is refused and its message is shown.
        val id = session(UhfSessionEntity(startedAt = 0, type = "CHECK", idCheckCounting = 999), "E1")
        open()
        app.step("tap:Enviar ao servidor")
        until { "Erro ao enviar" in app.screen() }
        assertShows("Erro ao enviar", "Conferência 999 não encontrada.")
        app.step("tap:OK")
        assertFalse(app.screen().contains("Erro ao enviar"))
        assertEquals(false, dbSession(id)?.sentToServer)
    }

    @Test
    fun anUnfinishedAreaIsFinalizedFirstThenSentAndCompleted() {
        // Seeds inventory 101 with sector 11 and area 1102, which starts with completed "N" and no
        // AreaFinalizado row.
        runBlocking {
            db.inventoryDao().insertAllIgnore(listOf(InventoryEntity(101, "Inventário Loja", 1, "LER TODOS", 1, "SEM PALETE",
                1, "LISTA", "N", "2024-01-01", "N", 6, "")))
            db.inventorySectorDao().insertSectors(listOf(InventorySectorEntity(11, 101, "Setor A", 3, 1, null)))
            db.inventorySectorDao().insertAreas(listOf(InventoryAreaEntity(1102, 11, 101, 2, "Área 2", "N")))
        }
        val older = session(UhfSessionEntity(startedAt = 0, name = "Antes", type = "INVENTORY", idInventory = 101, idArea = 1102), "E28011606000020000000103")
        val newer = session(UhfSessionEntity(startedAt = 1, name = "Depois", type = "INVENTORY", idInventory = 101, idArea = 1102), "E28011606000020000000101")
        open()
        // Sending the newer session, listed first, into an unfinished area asks before finalizing
        // it.
        app.step("tap:Enviar ao servidor")
        until { "Área não finalizada" in app.screen() }
        assertShows("Área não finalizada. Finalizar e enviar?")
        app.step("tap:Cancelar")
        // Cancelling finalizes nothing, so no AreaFinalizado row is written.
        assertNull(runBlocking { db.areaFinalizadoDao().get(1102) })
        app.step("tap:Enviar ao servidor")
        // The dialog's Enviar confirms, which finalizes the area and then sends the session.
        app.step("tap:Enviar")
        until { "Enviado" in app.screen() }
        assertEquals(true, dbSession(newer)?.sentToServer)
        // Finalizing writes the area's row with both flags "S" and marks the stored area
        // completed.
        assertEquals(AreaFinalizadoEntity(1102, "S", "S"), runBlocking { db.areaFinalizadoDao().get(1102) })
        assertEquals("S", runBlocking { db.inventorySectorDao().getArea(1102) }?.completed)
        // The area is finalized now: the other session of it goes without asking.
        app.compose.onNode(hasText("Enviar ao servidor") and isEnabled()).performClick()
        until { dbSession(older)?.sentToServer == true }
        assertFalse(app.screen().contains("Área não finalizada"))
        assertEquals(true, dbSession(older)?.sentToServer)
    }
}

/*
 * Drives a check counting through the UI and checks the result both on screen and in Room. The
 * checks list is refreshed from the server, a check's items are downloaded, and the tags written
 * by setTags are read between Iniciar and Parar. openAndDownload must run before scan, and
 * scrolledTo needs the counting list on screen. Sessions and stats are read for check 501, the
 * check titled nf.
 */
package com.cymezo.iscollector_rfid

import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.local.db.CheckCountingStats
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

@RunWith(RobolectricTestRunner::class)
class ScanCountingTest {
    @get:Rule
    val app = AppRule()

    private val db get() = AppDatabase.getInstance(ApplicationProvider.getApplicationContext())
    private val nf = "Conferência NF 12345 - Recebimento"

    /** Checks list, refresh, the check's counting, its item download. */
    private fun openAndDownload(check: String) {
        app.settle()
        app.step("tap:Conferências")
        app.step("tap:Atualizar")
        // The longer settle lets the refreshed list arrive from the server before the check's row
        // is tapped.
        app.settle(1500)
        app.step("tap:$check")
        app.step("tap:Baixar itens")
        app.settle(1500)
    }

    /**
     * The tags in range are replaced before each read, so two calls can read different sets into
     * the same screen.
     */
    private fun scan(tags: String) {
        app.setTags(tags)
        app.step("tap:Iniciar leitura")
        app.settle(1500)
        app.step("tap:Parar leitura")
        app.settle(1000)
    }

    /** Scrolls the counting list to the item with this key and returns the screen. */
    private fun scrolledTo(key: String): String {
        // The lazy list composes only rows in view, so scrolling to a key such as "bottom",
        // "toggle" or "controls" brings that row into the tree that screen() reads.
        app.compose.onNode(hasScrollToKeyAction()).performScrollToKey(key)
        app.settle()
        return app.screen()
    }

    private fun lastSession() = runBlocking { db.uhfDao().getLastSessionByCheck(501) }

    @Test
    fun countingDownloadsScansFiltersSendsAndTheListShowsIt() {
        openAndDownload(nf)
        assertTrue(app.screen(), "7 itens na lista" in app.screen())

        // Two EPCs on the check's list and one unknown code ending in 9999, so Leituras counts all
        // three reads.
        scan("E28011606000020000000501 -50\nE28011606000020000000503 -55\nE28011606000020000009999 -60")
        assertTrue(app.screen(), "Leituras: 3" in app.screen())
        assertEquals("CHECK", lastSession()?.type)
        // These stats match what the checks list shows later: 7 items, 2 found and 1 unexpected.
        runBlocking { assertEquals(CheckCountingStats(7, 3, 2, 1), db.checkCountingDao().getStats(501)) }

        // Only the read items are listed while the switch is on (its default).
        var screen = scrolledTo("bottom")
        assertTrue(screen, "Camiseta Básica Algodão Branca P" in screen)
        assertTrue(screen, "E28011606000020000009999" in screen && "Item inesperado" in screen)
        // Item M was not read, so it stays hidden while the switch is on.
        assertFalse(screen, "Camiseta Básica Algodão Branca M" in screen)
        scrolledTo("toggle")
        app.step("tap:Mostrar só lidos")
        // With the switch off, the unread item M can be scrolled to; performScrollToNode throws if
        // no row matches.
        app.compose.onNode(hasScrollToKeyAction()).performScrollToNode(hasText("Camiseta Básica Algodão Branca M"))

        scrolledTo("controls")
        app.step("tap:Enviar")
        app.settle(1500)
        assertTrue(app.screen(), "Enviada" in app.screen())
        assertEquals(true, lastSession()?.sentToServer)

        // Back on the list, each check shows its own stats; only the counted one is sent.
        app.step("back")
        screen = app.screen()
        // Remaining is 7 items minus 2 found; the same line also shows the sent state and the
        // unexpected count.
        assertTrue(screen, "$nf | Enviada | 2025-05-12 14:30:00 · 7 itens | 2 | Encontrados | 5 | Restantes | 1 | Inesperados" in screen)
        // The trailing newline makes sure nothing, such as an Inesperados count, follows on the
        // line of the check that was not counted.
        assertTrue(screen, "CD Sul | 2025-05-16 10:00:00 · 3 itens | 0 | Encontrados | 0 | Restantes\n" in screen)
    }

    @Test
    fun aCheckReadingOnlyItsListDropsOutOfListCodes() {
        // Check 502 has read option 2: codes that are not on its list are neither shown nor counted.
        openAndDownload("Conferência Transferência 778 - CD Sul")
        scan("E28011606000020000000201 -50\nE28011606000020000009999 -60")
        assertTrue(app.screen(), "Leituras: 2" in app.screen())
        // In this mode the unexpected counter is not shown at all, even though the unknown code
        // was read.
        assertFalse(app.screen(), "Inesperados" in app.screen())
        val screen = scrolledTo("bottom")
        assertTrue(screen, "Caixa Camiseta Básica (12 un)" in screen)
        assertFalse(screen, "Item inesperado" in screen || "E28011606000020000009999" in screen)
    }

    @Test
    fun aSecondScanAfterASendKeepsItsReadsAcrossPausesAndRestartClearsThem() {
        openAndDownload(nf)
        scan("E28011606000020000000501 -50")
        app.step("tap:Enviar")
        app.settle(1500)
        // Kept so the session created by the next scans can be told apart from it.
        val sent = lastSession()!!

        // A new session after the send; pausing and going on stays in it.
        scan("E28011606000020000000501 -50")
        // The two scans after the send share one session, which holds both reads in the order they
        // were made.
        scan("E28011606000020000000502 -50")
        val second = lastSession()!!
        assertTrue(second.id != sent.id && !second.sentToServer)
        runBlocking {
            assertEquals(listOf("E28011606000020000000501", "E28011606000020000000502"),
                db.uhfDao().getTagsForSession(second.id).map { it.epc })
            // An item read in both sessions is found once.
            assertEquals(CheckCountingStats(7, 2, 2, 0), db.checkCountingDao().getStats(501))
        }
        assertTrue(app.screen(), "Leituras: 2" in app.screen())

        app.step("tap:Reiniciar")
        app.step("tap:Confirmar")
        assertTrue(app.screen(), "Leituras: 0" in app.screen())
        assertNull(lastSession())
    }
}

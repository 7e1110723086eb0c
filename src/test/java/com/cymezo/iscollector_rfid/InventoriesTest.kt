/*
 * Walks the inventory flow on a simulated reader with three tags: two of them are in the first
 * inventory's item list and one is unknown. The tests cover refreshing inventories and their
 * areas, the paged item download, scanning an area with found, pending and unexpected counts,
 * restarting an area and sending it. Database checks go through db, which runs the suspend block
 * on a new thread and joins it. openInventory gives each scan test the same starting point from
 * home.
 */
package com.cymezo.iscollector_rfid

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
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
class InventoriesTest {
    /**
     * These default tags give "Leituras: 3" on the first inventory, with two tags found and the
     * last one, ending 9999, unexpected.
     */
    @get:Rule
    val app = AppRule(tags = "E28011606000020000000101 -50\nE28011606000020000000103 -55\nE28011606000020000009999 -60")

    /**
     * Polls every 200 ms for up to 10 s, then asserts, so a timeout fails with the current screen
     * in the message.
     */
    private fun until(text: String) {
        val end = System.currentTimeMillis() + 10_000
        while (text !in app.screen() && System.currentTimeMillis() < end) app.settle(200)
        assertTrue(app.screen(), text in app.screen())
    }

    /** Scrolls the screen's list to the element showing text (a lazy list composes only what is in view). */
    private fun scrollTo(text: String) {
        // Takes the first scrollable node, so the intended list must come first among the screen's
        // scrollable nodes.
        app.compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text, substring = true))
    }

    private fun <T> db(block: suspend AppDatabase.() -> T): T {
        // result is set inside the thread and read after join. The unchecked cast lets a null
        // result, such as getLastSessionByArea for an area with no session, come back as T.
        var result: T? = null
        thread { result = runBlocking { AppDatabase.getInstance(ApplicationProvider.getApplicationContext()).block() } }.join()
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /** From home: the inventories refreshed, the inventory's detail refreshed and its item list downloaded. */
    private fun openInventory(name: String) {
        app.step("tap:Inventários")
        app.step("tap:Atualizar")
        // Each until waits for the text the previous tap brings, so the next tap does not run
        // before the list it needs is shown.
        until("2 inventários")
        app.step("tap:$name")
        app.step("tap:Atualizar")
        // After the detail refresh the stored item list is marked outdated until Baixar lista
        // downloads it.
        until("Lista desatualizada")
        app.step("tap:Baixar lista")
        until("Lista com ")
    }

    @Test
    fun refreshListsTheInventoriesAndATapOpensTheDetail() {
        app.step("tap:Inventários")
        assertTrue(app.screen(), "Nenhum inventário. Toque em Atualizar." in app.screen())
        app.step("tap:Atualizar")
        until("2 inventários")
        val screen = app.screen()
        assertTrue(screen, "Última atualização: 2025-05-15 07:30:00" in screen)
        // Each row joins the name, date, item count, area progress and tallies with " | ".
        assertTrue(screen, "Inventário Geral Loja Centro 2025 | 2025-05-10 08:00:00 | 6 itens | Áreas 0/0 | Encontrados: 0 | Inesperados: 0" in screen)
        // Read option 2 hides the unexpected tally.
        assertTrue(screen, "Inventário Rotativo CD Sul - Maio | 2025-05-15 07:30:00 | 4 itens | Áreas 0/0 | Encontrados: 0\n" in screen)
        app.step("tap:Inventário Geral Loja Centro 2025")
        assertTrue(app.screen(), "Detalhe do inventário" in app.screen())
        assertTrue(app.screen(), "Nenhum setor. Toque em Atualizar." in app.screen())
    }

    @Test
    fun detailShowsAreasByStatusAndDownloadsTheItemListPageByPage() {
        openInventory("Inventário Geral Loja Centro 2025")
        // Before any scan, all six items are pending.
        assertTrue(app.screen(), "6\n  Itens pendentes" in app.screen())
        scrollTo("Arara 01")
        assertTrue(app.screen(), "Arara 01 | Concluída" in app.screen())
        // Six items come in two pages of five (the second asked after sequence 5).
        assertEquals((1..6).toList(), db { inventoryItemDao().getItems(101).map { it.sequence } })
        // Finalizing Arara 02 and going back shows it as Finalizada, while Provador stays
        // Pendente.
        app.step("tap:Arara 02")
        app.step("tap:Finalizar")
        app.step("tap:Confirmar")
        app.step("back")
        assertTrue(app.screen(), "Arara 02 | Finalizada" in app.screen())
        assertTrue(app.screen(), "Provador | Pendente" in app.screen())
    }

    @Test
    fun scanCountsFoundPendingAndUnexpectedAndRestartClearsTheArea() {
        openInventory("Inventário Geral Loja Centro 2025")
        app.step("tap:Arara 02")
        app.step("tap:Iniciar leitura")
        // Three reads: two tags in the item list count as found and one as unexpected.
        assertTrue(app.screen(), "Leituras: 3\n  2\n  Encontrados\n  1\n  Inesperados" in app.screen())
        // Back while scanning asks first; the trigger's release stops the scan.
        app.step("back")
        assertTrue(app.screen(), "Parar a leitura e sair?" in app.screen())
        app.step("tap:Cancelar")
        app.step("press")
        app.step("release")
        scrollTo("E28011606000020000009999")
        assertTrue(app.screen(), "E28011606000020000009999\n  Item inesperado" in app.screen())
        // The last session stored for area 1102 holds all three reads, including the unexpected
        // one.
        assertEquals(3, db { uhfDao().getTagsForSession(uhfDao().getLastSessionByArea(1102)!!.id).size })
        // Two of the inventory's six items found here, four pending, one tag not in the list.
        app.step("back")
        // Six items minus the two found leaves four pending.
        assertTrue(app.screen(), "4\n  Itens pendentes" in app.screen())
        assertTrue(app.screen(), "Arara 02 | Pendente | Encontrados: 2 | Inesperados: 1" in app.screen())

        app.step("tap:Arara 02")
        // Reiniciar is enabled while the area has reads and disabled after the restart below.
        app.compose.onNodeWithText("Reiniciar").assertIsEnabled()
        app.step("tap:Reiniciar")
        app.step("tap:Confirmar")
        val screen = app.screen()
        assertTrue(screen, "Leituras: 0\n  0\n  Encontrados\n  0\n  Inesperados" in screen)
        // The restart removes the area's session, so getLastSessionByArea gives null.
        assertEquals(null, db { uhfDao().getLastSessionByArea(1102) })
        app.compose.onNodeWithText("Reiniciar").assertIsNotEnabled()
        // The trigger also starts a scan from idle, and its release stops it.
        app.step("trigger")
        // The start button's label coming back marks the end of the scan started by the trigger.
        until("* Iniciar leitura")
        assertTrue(app.screen(), "Leituras: 3\n  2\n  Encontrados\n  1\n  Inesperados" in app.screen())
    }

    @Test
    fun readOptionTwoDiscardsUnexpectedTagsAndTheSentAreaIsLocked() {
        // One tag from the list plus the unknown one; under read option 2 the unknown tag is
        // neither tallied nor shown.
        app.setTags("E28011606000020000000201 -50\nE28011606000020000009999 -60")
        openInventory("Inventário Rotativo CD Sul - Maio")
        app.step("tap:Palete 01")
        app.step("tap:Iniciar leitura")
        app.step("tap:Parar leitura")
        val screen = app.screen()
        // "Leituras: 2" counts both reads, while only one tag is found and no unexpected tally
        // follows.
        assertTrue(screen, "Leituras: 2\n  1\n  Encontrados\n* Iniciar leitura" in screen)
        assertFalse(screen, "9999" in screen)

        app.step("tap:Enviar")
        app.step("tap:Confirmar")
        until("Enviada")
        // The server must hold exactly one collection for area 2101, of type INVENTORY for
        // inventory 102, containing only the found EPC.
        val sent = AppRule.server!!.collections().single { it.idarea == 2101 }
        assertEquals("INVENTORY" to 102, sent.type to sent.idinventory)
        assertEquals(listOf("E28011606000020000000201"), sent.items.map { it.code })
        // After sending, the start, restart and send buttons are all disabled.
        for (button in listOf("Iniciar leitura", "Reiniciar", "Enviar")) {
            app.compose.onNodeWithText(button).assertIsNotEnabled()
        }
        // The lock outlives the screen.
        app.step("back")
        // Back in the detail, the sent area is listed as Concluída.
        assertTrue(app.screen(), "Palete 01 | Concluída" in app.screen())
        app.step("tap:Palete 01")
        assertTrue(app.screen(), "Enviada" in app.screen())
        app.compose.onNodeWithText("Iniciar leitura").assertIsNotEnabled()
    }
}

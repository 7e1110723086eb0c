/*
 * Tests the free UHF scan using helpers that UhfScanUrovoTest also uses. scanAndStop opens the
 * scan, downloads the product descriptions, reads the tags AppRule wrote, and stops. counter and
 * sessions then read the result from the screen and from Room. The Chainway tests cover counting,
 * sending, restarting, the mode that discards unexpected codes, and a start refused by a busy
 * reader or a phone without one.
 */
package com.cymezo.iscollector_rfid

import androidx.test.core.app.ApplicationProvider
import com.cymezo.iscollector_rfid.data.local.SessionDataStore
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.local.db.UhfSessionSummary
import com.cymezo.iscollector_rfid.data.model.session.AccountSession
import com.cymezo.iscollector_rfid.data.uhf.UhfReaderManager
import com.cymezo.iscollector_rfid.start.AppRule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Two of the server's SINGLE products and a code it doesn't know. */
internal const val SCAN_TAGS = "E28011606000020000000001 -52\nE28011606000020000000002 E2003412 -60.5\nE2801160600002000000FFFF -70"

/** The number shown above a counter's label ("Encontrados", "Pendentes", "Inesperados"). */
internal fun AppRule.counter(label: String): String {
    // Lines are trimmed because screen() indents each element by its depth and its tap mark; if
    // the label is missing, indexOf gives -1 and the lookup throws.
    val lines = screen().lines().map { it.trim() }
    return lines[lines.indexOf(label) - 1]
}

internal fun sessions(): List<UhfSessionSummary> = runBlocking {
    // The first emission of the observed summaries, that is, the sessions stored at this moment.
    AppDatabase.getInstance(ApplicationProvider.getApplicationContext()).uhfDao().observeSessionSummaries().first()
}

/** Opens the free scan, downloads the descriptions, reads the tags in range and stops. */
internal fun AppRule.scanAndStop() {
    settle()
    step("tap:Leitura UHF")
    step("tap:Baixar descrições")
    step("wait:1000")
    step("tap:Iniciar leitura")
    step("wait:1000")
    step("tap:Parar leitura")
    step("wait:1000")
}

@RunWith(RobolectricTestRunner::class)
class UhfScanTest {
    @get:Rule
    val app = AppRule(vendor = "chainway", tags = SCAN_TAGS)

    @Test
    fun scanThroughChainwayCountsSendsAndRestarts() {
        app.scanAndStop()
        assertEquals("2", app.counter("Encontrados"))
        assertEquals("10", app.counter("Pendentes"))
        assertEquals("1", app.counter("Inesperados"))
        // Scrolls the lazy list to the read item's row so its description is composed and appears
        // on screen.
        app.compose.onNode(hasScrollToKeyAction()).performScrollToKey("E28011606000020000000001")
        assertTrue(app.screen(), "Camiseta Básica Algodão Branca M" in app.screen())
        app.compose.onNode(hasScrollToKeyAction()).performScrollToKey("controls")

        app.step("tap:Enviar")
        app.step("wait:1000")
        assertTrue(app.screen(), "Enviado" in app.screen())
        val sent = sessions().single()
        assertEquals("SINGLE", sent.type)
        // The unexpected code counts among the three stored tags in this mode.
        assertEquals(3, sent.tagCount)
        assertTrue(sent.sentToServer)

        app.step("tap:Reiniciar leitura")
        assertTrue(app.screen(), "Apagar leituras e reiniciar?" in app.screen())
        app.step("tap:Confirmar")
        assertEquals("0", app.counter("Encontrados"))
        // Restart deletes the stored session.
        assertTrue(sessions().isEmpty())
    }

    @Test
    fun discardModeNeitherCountsNorSendsUnexpectedCodes() {
        // idoptreadcode 2, saved before the scan screen opens, turns on the mode in which codes
        // the descriptions don't know are dropped.
        runBlocking {
            SessionDataStore(ApplicationProvider.getApplicationContext())
                .saveSession(AccountSession(status = "OK", idaccount = 1, idoptreadcode = 2))
        }
        app.scanAndStop()
        assertEquals("2", app.counter("Encontrados"))
        assertEquals("10", app.counter("Pendentes"))
        assertFalse(app.screen(), "Inesperados" in app.screen())

        // Only codes in range the descriptions don't know: nothing is left to send.
        app.step("tap:Reiniciar leitura")
        app.step("tap:Confirmar")
        app.setTags("E2801160600002000000FFFF -70")
        app.step("tap:Iniciar leitura")
        app.step("wait:1000")
        app.step("tap:Parar leitura")
        app.step("wait:1000")
        app.step("tap:Enviar")
        assertTrue(app.screen(), "todos os códigos lidos são inesperados" in app.screen())
        // The refused send still leaves the session stored and unsent.
        assertFalse(sessions().single().sentToServer)
    }

    @Test
    fun startIsRefusedByABusyReaderAndOnAPhone() {
        app.settle()
        app.step("tap:Leitura UHF")
        // Marks the reader busy for this one tap; finally ends it even if the step throws, so
        // later tests get a free reader.
        UhfReaderManager.beginDiagnostic()
        try {
            app.step("tap:Iniciar leitura")
        } finally {
            UhfReaderManager.endDiagnostic()
        }
        assertTrue(app.screen(), "O leitor não iniciou a leitura" in app.screen())
        app.step("tap:OK")
        assertTrue(app.screen(), "Iniciar leitura" in app.screen())
        // The refused start leaves the screen without a read counter.
        assertFalse(app.screen(), "Leituras:" in app.screen())

        app.step("back")
        // Changes Build's values while the app runs, so the scan screen opened next reports no
        // reader and keeps start disabled.
        AppRule.setVendor("none")
        app.step("tap:Leitura UHF")
        assertTrue(app.screen(), "Dispositivo sem leitor RFID" in app.screen())
        app.compose.onNodeWithText("Iniciar leitura").assertIsNotEnabled()
    }
}

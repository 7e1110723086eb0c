/*
 * Drives the About screen through AppRule in two ways. One test first attaches the device on the
 * test server, checks the account shown, opens a session dialog by tapping the logo several times
 * and clears the session. The other stops the server before About opens and expects the network
 * error inside the account card. Expected texts are matched as substrings of app.screen(), so a
 * short value such as "2" passes wherever that character appears.
 */
package com.cymezo.iscollector_rfid

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.SessionDataStore
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository
import com.cymezo.iscollector_rfid.start.AppRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AboutTest {
    @get:Rule
    val app = AppRule()

    /** Waits up to 5 s for the server's answer to reach the screen. */
    private fun assertShows(vararg texts: String) {
        var screen = app.screen()
        val end = System.currentTimeMillis() + 5000
        // Polls every 200 ms until every text is on screen or 5000 ms pass, then asserts each
        // text, so a missing one fails with the last captured screen in its message.
        while (texts.any { it !in screen } && System.currentTimeMillis() < end) {
            app.settle(200)
            screen = app.screen()
        }
        texts.forEach { assertTrue("\"$it\" not in:\n$screen", it in screen) }
    }

    @Test
    fun aboutShowsTheAccountAndItsDialogClearsTheSession() {
        val context: Context = ApplicationProvider.getApplicationContext()
        runBlocking {
            // attachDevice runs before the first app.settle(), so the device is already attached
            // on the server before any screen step is taken.
            IsCollectorRepository(DeviceInfoProvider(context), context, SessionDataStore(context), AppDatabase.getInstance(context))
                .attachDevice("SUL456")
        }
        app.settle()
        app.step("tap:Abrir menu")
        app.step("tap:Sobre")
        assertShows("Versão", "1.01 001", "Distribuidora Sul", "2", "CD Porto Alegre")
        // One tap is not enough: the session dialog takes seven.
        app.step("tap:Logo Northwind")
        // This is checked after a single tap; the six taps below bring the total to seven.
        assertFalse(app.screen(), "Sessão (DataStore)" in app.screen())
        repeat(6) { app.step("tap:Logo Northwind") }
        assertShows("Sessão (DataStore)", "\"accountname\": \"Distribuidora Sul\"")
        // Clearing the session, closing the dialog and going back must leave home in the
        // unregistered state.
        app.step("tap:Limpar Sessão")
        app.step("tap:Fechar")
        app.step("tap:Voltar")
        assertShows("Dispositivo não registrado")
    }

    @Test
    fun aboutWithoutSessionOrNetworkShowsTheErrorInItsCard() {
        app.settle()
        // The server is stopped after the app settles and before About is opened, so the account
        // card's request fails.
        app.stopServer()
        app.step("tap:Abrir menu")
        app.step("tap:Sobre")
        assertShows("Conta registrada", "Erro de rede")
    }
}

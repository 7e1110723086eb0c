/*
 * Checks the home screen with and without a saved AccountSession, and checks that the menu drawer
 * shows the version line only while it is open. The session is written through SessionDataStore
 * before the first settle, so the screen starts from that state.
 */
package com.cymezo.iscollector_rfid

import androidx.test.core.app.ApplicationProvider
import com.cymezo.iscollector_rfid.data.local.SessionDataStore
import com.cymezo.iscollector_rfid.data.model.session.AccountSession
import com.cymezo.iscollector_rfid.start.AppRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun homeWithoutSessionShowsNotRegistered() {
        app.settle()
        val screen = app.screen()
        assertTrue(screen, "Dispositivo não registrado" in screen)
        assertTrue(screen, "Ações rápidas" in screen)
    }

    @Test
    fun homeShowsTheSavedSessionsAccountAndBranch() {
        // Only status, id, account name and branch name are set; the test expects both names under
        // the registered heading.
        runBlocking {
            SessionDataStore(ApplicationProvider.getApplicationContext())
                .saveSession(AccountSession(status = "OK", idaccount = 1, accountname = "Loja Centro", branchname = "Filial Centro"))
        }
        app.settle()
        val screen = app.screen()
        assertTrue(screen, "Dispositivo registrado" in screen)
        assertTrue(screen, "Loja Centro" in screen)
        assertTrue(screen, "Filial Centro" in screen)
    }

    @Test
    fun menuOpensAndClosesTheDrawer() {
        app.settle()
        // The version text marks whether the drawer is open: it is absent before, present after
        // opening and absent again after the close action.
        assertFalse(app.screen().contains("Versão"))
        app.step("tap:Abrir menu")
        assertTrue(app.screen(), "Versão 1.01 001" in app.screen())
        app.step("tap:Close navigation menu")
        assertFalse(app.screen(), app.screen().contains("Versão"))
    }
}

/*
 * Tests device registration. It covers forwarding an already attached device, registering by token
 * and token errors, including a stopped server. It also covers creating an account with its form
 * validation, and the registered-device screen that shows the server's account and copies the
 * device id. attach first attaches the device on the server through IsCollectorRepository and then
 * replaces or clears the saved session, so the stored state can differ from the server's.
 * assertShows polls because the server's answers reach the screen after a delay.
 */
package com.cymezo.iscollector_rfid

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.SessionDataStore
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.model.session.AccountSession
import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository
import com.cymezo.iscollector_rfid.start.AppRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegistrationTest {
    @get:Rule
    val app = AppRule()

    /**
     * The application context is shared by attach, the device id lookup and the clipboard check.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    /** Attaches this device on the server as the app does, then sets the saved session as given. */
    private fun attach(token: String, session: AccountSession?) = runBlocking {
        // The repository call comes first, so the next line decides the saved session whatever the
        // attach stored.
        IsCollectorRepository(DeviceInfoProvider(context), context, SessionDataStore(context), AppDatabase.getInstance(context))
            .attachDevice(token)
        if (session == null) SessionDataStore(context).clearSession() else SessionDataStore(context).saveSession(session)
    }

    /** Waits up to 5 s for the server's answer to reach the screen. */
    private fun assertShows(vararg texts: String) {
        var screen = app.screen()
        val end = System.currentTimeMillis() + 5000
        // Polls every 200 ms for up to 5 s, then asserts each text against the last captured
        // screen.
        while (texts.any { it !in screen } && System.currentTimeMillis() < end) {
            app.settle(200)
            screen = app.screen()
        }
        texts.forEach { assertTrue("\"$it\" not in:\n$screen", it in screen) }
    }

    /** The token field is the screen's only text field; its hint text changes as it is used. */
    private fun typeToken(token: String) {
        // hasSetTextAction finds the single editable field, and performTextReplacement overwrites
        // whatever an earlier typeToken left in it.
        app.compose.onNode(hasSetTextAction()).performTextReplacement(token)
        app.settle()
    }

    @Test
    fun registerForwardsAnAttachedDeviceWithoutSessionToDeviceRegistered() {
        // The device is attached on the server but has no saved session, so home shows it as not
        // registered, yet tapping forwards to the registered screen.
        attach("SUL456", session = null)
        app.settle()
        app.step("tap:Dispositivo não registrado")
        assertShows("Dispositivo registrado!", "2", "Distribuidora Sul", "CD Porto Alegre")
    }

    @Test
    fun validTokenSavesTheSessionAndOpensDeviceRegistered() {
        app.settle()
        app.step("tap:Dispositivo não registrado")
        assertShows("Informar token", "Criar conta")
        app.step("tap:Informar token")
        typeToken("abc123")
        app.step("tap:Registrar")
        // This token gives account id 1 with Loja Centro and its São Paulo branch.
        assertShows("Dispositivo registrado!", "1", "Loja Centro", "Filial Centro - São Paulo")
        // System back leaves for home; the token screen beneath must not forward here again.
        app.step("back")
        assertShows("Dispositivo registrado", "Loja Centro")
    }

    @Test
    fun tokenErrorsAreShownOnTheTokenScreen() {
        app.settle()
        app.step("tap:Dispositivo não registrado")
        app.step("tap:Informar token")
        typeToken("ABC12")
        app.step("tap:Registrar")
        // Five characters fail with the length message.
        assertShows("O token deve ter 6 caracteres")
        typeToken("ZZZ999")
        app.step("tap:Registrar")
        // A six-character token that the server refuses gives the invalid-or-expired message.
        assertShows("Token inválido ou expirado.")
        // With the server stopped, a well-formed token ends in "Erro de rede" and the token screen
        // stays open.
        app.stopServer()
        typeToken("ABC123")
        app.step("tap:Registrar")
        assertShows("Erro de rede", "Informar token")
    }

    /**
     * Fills the six labeled fields and taps Criar conta; the validation test calls it repeatedly
     * with one rule broken each time.
     */
    private fun fillAccountForm(email: String, confirmEmail: String, password: String, confirmPassword: String) {
        app.step("type:Nome da conta=Loja Nova")
        app.step("type:Nome completo=Ana Souza")
        app.step("type:E-mail=$email")
        app.step("type:Confirmar e-mail=$confirmEmail")
        app.step("type:Senha=$password")
        app.step("type:Confirmar senha=$confirmPassword")
        app.step("tap:Criar conta")
    }

    @Test
    fun validAccountFormCreatesTheAccountAndOpensDeviceRegistered() {
        app.settle()
        app.step("tap:Dispositivo não registrado")
        app.step("tap:Criar conta")
        fillAccountForm("ana@lojanova.com.br", "ana@lojanova.com.br", "segredo1", "segredo1")
        assertShows("Dispositivo registrado!", "3", "Loja Nova", "Matriz")
    }

    @Test
    fun accountFormShowsItsValidationMessagesAndSendsNothing() {
        app.settle()
        app.step("tap:Dispositivo não registrado")
        app.step("tap:Criar conta")
        // The first tap opens the form and this second tap submits it with every field empty.
        app.step("tap:Criar conta")
        assertShows("Informe o nome da conta", "Informe o nome completo")
        // The server refuses a blank name with its own message; none may appear.
        app.settle(1500)
        assertFalse(app.screen(), "obrigatório" in app.screen())
        // Each call from here breaks one rule: an invalid e-mail, mismatched e-mails, a short
        // password, then mismatched passwords.
        fillAccountForm("ana@", "ana@", "segredo1", "segredo1")
        assertShows("E-mail inválido")
        fillAccountForm("ana@lojanova.com.br", "ana@lojanova.com", "segredo1", "segredo1")
        assertShows("Os e-mails não conferem")
        fillAccountForm("ana@lojanova.com.br", "ana@lojanova.com.br", "abc", "abc")
        assertShows("Mínimo de 6 caracteres")
        fillAccountForm("ana@lojanova.com.br", "ana@lojanova.com.br", "segredo1", "segredo2")
        // The form's prompt is still shown, so a failed validation keeps the user on the form.
        assertShows("As senhas não conferem", "Preencha os dados para criar a conta")
    }

    @Test
    fun deviceRegisteredShowsTheServersAccountCopiesTheIdAndGoesHome() {
        // The saved session is stale: the screen first shows it, then what the server answers.
        attach("ABC123", AccountSession(status = "OK", idaccount = 1, accountname = "Loja Antiga", branchname = "Filial Antiga"))
        app.settle()
        app.step("tap:Dispositivo registrado")
        assertShows("Dispositivo registrado!", "Loja Centro", "Filial Centro - São Paulo")
        // The device id is both the text tapped and the value expected on the clipboard.
        val deviceId = DeviceInfoProvider(context).deviceId
        app.step("tap:$deviceId")
        val clip = context.getSystemService(ClipboardManager::class.java)?.primaryClip
        assertEquals(deviceId, clip?.getItemAt(0)?.text?.toString())
        // Voltar returns home, which now shows the server's account name instead of the stale
        // saved one.
        app.step("tap:Voltar")
        assertShows("Ações rápidas", "Loja Centro")
    }
}

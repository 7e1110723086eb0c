/*
 * Tests the tag-locate screen with each vendor's reader, feeding reads through AppRule's tag file
 * and checking the percentage, distance label and status text shown. openLocate opens the screen
 * and types the EPC, and Iniciar starts locating. await polls the screen for the expected texts.
 * After a stop or leaving the screen, nextLocation checks that the reader's location flow has gone
 * quiet. Chainway and Urovo run as separate classes, each instrumenting its own vendor's package.
 */
package com.cymezo.iscollector_rfid

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performSemanticsAction
import com.cymezo.iscollector_rfid.data.uhf.UhfReaderManager
import com.cymezo.iscollector_rfid.start.AppRule
import com.rscja.deviceapi.RFIDWithUHFUART
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The EPC both classes put in range, at -45 dBm for Chainway and -60 dBm for Urovo.
 */
private const val EPC = "E28011606000020000000101"

private fun AppRule.openLocate(epc: String) {
    settle()
    step("tap:Localizar tag")
    step("type:EPC=$epc")
}

/** Waits for the screen to show all of these texts. */
private fun AppRule.await(vararg texts: String) {
    val end = System.currentTimeMillis() + 20_000
    while (!texts.all { it in screen() }) {
        // Polls in 200 ms settles; on timeout the failure names the awaited texts and shows the
        // screen.
        check(System.currentTimeMillis() < end) { "${texts.toList()} not shown:\n${screen()}" }
        settle(200)
    }
}

/** Null when the reader reports no location value for a second. */
private fun nextLocation() = runBlocking { withTimeoutOrNull(1000) { UhfReaderManager.locationFlow.first() } }

// UhfReaderManager picks its reader once per process: each vendor runs in its own sandbox.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.rscja.deviceapi"])
class UhfLocateTest {
    @get:Rule
    val app = AppRule("chainway", "$EPC -45")

    /**
     * Reads the reader's private dynamicDistance by reflection to confirm that the slider's value
     * reaches the device.
     */
    private fun readerRange() = RFIDWithUHFUART::class.java.getDeclaredField("dynamicDistance")
        .apply { isAccessible = true }.getInt(RFIDWithUHFUART.getInstance())

    private fun slide(value: Float) = app.compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        .performSemanticsAction(SemanticsActions.SetProgress) { it(value) }

    @Test
    fun locatesATagByItsRssiOnChainway() {
        app.openLocate(EPC)
        slide(17f)
        app.step("tap:Iniciar")
        // -45 dBm gives (-45 + 90) × 100 / 60 = 75 on the linear mapping used below, which falls
        // in the Perto range.
        app.await("75%", "Sinal encontrado", "Perto")
        assertEquals(17, readerRange())
        slide(25f)
        assertEquals(25, readerRange())

        app.step("tap:Parar")
        app.await("0%", "Aguardando")
        assertNull(nextLocation())

        // This EPC is not in range, so locating starts but stays at 0%.
        app.step("type:EPC=E28011606000020000000999")
        app.step("tap:Iniciar")
        app.await("0%", "Procurando…")
        app.step("back")
        assertTrue(app.screen(), "Ações rápidas" in app.screen())
        // Leaving the screen also stops locating.
        assertNull(nextLocation())
    }

    @Test
    fun nearMediumAndFarFollowTheSignalThresholds() {
        app.openLocate(EPC)
        app.step("tap:Iniciar")
        // The stand-in maps -90..-30 dBm linearly to 0..100.
        for ((rssi, shown) in listOf("-48" to "70%|Perto", "-48.6" to "69%|Médio", "-69" to "35%|Médio", "-69.6" to "34%|Longe")) {
            app.setTags("$EPC $rssi")
            app.await(*shown.split("|").toTypedArray())
        }
    }

    @Test
    fun theEpcCheckRefusesWhatIsNotEvenHexOfAtLeast24Digits() {
        // The EPC field reports a refused value through the Error semantics property.
        fun fieldInError() = SemanticsProperties.Error in app.compose.onNode(hasSetTextAction()).fetchSemanticsNode().config
        app.openLocate("E2801160600002000000010G")
        assertFalse("no error before the first start", fieldInError())
        // The refused cases are a non-hex digit, empty text, an odd count of 23 digits, and 20
        // digits, which is too few.
        for (epc in listOf("E2801160600002000000010G", "", "E2801160600002000000010", "E2801160600002000000")) {
            app.step("type:EPC=$epc")
            app.step("tap:Iniciar")
            assertTrue(epc, fieldInError())
            // A refused EPC leaves the screen waiting instead of locating.
            assertTrue(app.screen(), "Aguardando" in app.screen())
        }
        // Surrounding spaces and lower case are accepted.
        app.step("type:EPC= ${EPC.lowercase()} ")
        assertFalse(fieldInError())
        app.step("tap:Iniciar")
        app.await("75%", "Perto")
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.ubx.usdk"])
class UhfLocateUrovoTest {
    @get:Rule
    val app = AppRule("urovo", "$EPC -60")

    @Test
    fun locatesATagByItsRssiOnUrovo() {
        app.openLocate(EPC)
        app.step("tap:Iniciar")
        // findEpc's -60 dBm: (-60 + 129 - 31) * 100 / 79 = 48.
        app.await("48%", "Sinal encontrado", "Médio")
        app.step("tap:Parar")
        app.await("0%", "Aguardando")
        assertNull(nextLocation())

        app.step("type:EPC=E28011606000020000000999")
        app.step("tap:Iniciar")
        app.await("0%", "Procurando…")
        app.step("back")
        assertNull(nextLocation())
    }
}

/*
 * Exercises the tag identification screen against two simulated readers, chosen by the vendor name
 * given to AppRule. Tags are given as lines of EPC and RSSI. The tests check that candidates are
 * ranked by RSSI and that the best tag's stored description and extra info are shown. They also
 * cover copying, reading again and cancelling, and check that the reader's tagFlow stops emitting
 * once a read ends, is cancelled or the screen is left.
 */
package com.cymezo.iscollector_rfid

import android.content.ClipboardManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.local.db.ProductDescriptionEntity
import com.cymezo.iscollector_rfid.data.uhf.UhfReaderManager
import com.cymezo.iscollector_rfid.start.AppRule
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

private const val A = "E28011606000020000000001"
private const val B = "E28011606000020000000002"
private const val C = "E28011606000020000000003"
private const val D = "E28011606000020000000004"

private fun AppRule.await(vararg texts: String) {
    // Polls every 200 ms for up to 30 s until all the texts show at the same time; check throws
    // with the texts and the last screen when time runs out.
    val end = System.currentTimeMillis() + 30_000
    while (!texts.all { it in screen() }) {
        check(System.currentTimeMillis() < end) { "${texts.toList()} not shown:\n${screen()}" }
        settle(200)
    }
}

/** Reads from the identify screen until the strongest candidate is up for confirmation. */
private fun AppRule.readUntilConfirm() {
    step("tap:Ler tags")
    await("Confirmar")
}

/**
 * Inserts one description row keyed by the EPC, with sequence 1, reqData 0 and no second extra
 * info.
 */
private fun AppRule.storeDescription(code: String, description: String, extra: String) = runBlocking {
    AppDatabase.getInstance(ApplicationProvider.getApplicationContext()).productDescriptionDao().insertAll(
        listOf(ProductDescriptionEntity(code = code, description = description, extraInfo1 = extra,
            extraInfo2 = null, sequence = 1, reqData = 0, qtyCompare = null))
    )
}

/** The screen with the candidates' EPCs in the order they are listed. */
private fun AppRule.rankedEpcs() = Regex("E28011606000020000000\\d{3}").findAll(screen()).map { it.value }.toList()

// UhfReaderManager picks its reader once per process: each vendor runs in its own sandbox.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.rscja.deviceapi"])
class IdentifyTagTest {
    // These three tags apply to every test in this class unless setTags replaces them. B at -41 is
    // the strongest, then A at -62.5, then C at -70.
    @get:Rule
    val app = AppRule("chainway", "$A -62.5\n$B -41\n$C -70")

    @Test
    fun identifiesTheStrongestTagWithItsDescriptionOnChainway() {
        app.storeDescription(B, "Camiseta azul M", "Ref. 4410")
        app.settle()
        app.step("tap:Identificar tag")
        app.step("tap:Ler tags")
        app.await("Lendo…", "Candidatas (3)", "Cancelar")

        app.await("Camiseta azul M", "Ref. 4410", "Outras candidatas (2)", "Confirmar")
        // B, A, C is the RSSI order from -41 down to -70, and B's stored description fills the
        // main card.
        assertEquals(listOf(B, A, C), app.rankedEpcs())
        app.step("tap:Copiar")
        val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard's first item holds the top candidate's EPC.
        assertEquals(B, clipboard.primaryClip!!.getItemAt(0).text)
        assertTrue(app.screen(), "Copiado" in app.screen())

        app.step("tap:Ler novamente")
        app.await("Lendo…")
        app.step("tap:Cancelar")
        app.await("Ler tags")
        assertFalse(app.screen(), "Lendo…" in app.screen())

        app.readUntilConfirm()
        app.step("tap:Confirmar")
        app.await("Tag identificada", B)
    }

    @Test
    fun candidatesRankByRssiStrongestFirst() {
        // Ranking goes by the numeric value: C at -9 beats B at -10, and D at -41.25 beats A at
        // -41.5, so a fractional difference decides the order.
        app.setTags("$A -41.5\n$B -10\n$C -9\n$D -41.25")
        app.settle()
        app.step("tap:Identificar tag")
        app.readUntilConfirm()
        assertEquals(listOf(C, B, D, A), app.rankedEpcs())
    }

    @Test
    fun noTagInRangeShowsNoCandidatesAndEndsIdle() {
        // With an empty tag list, the read finishes with no candidates and the screen goes back to
        // idle with no Confirmar button.
        app.setTags("")
        app.settle()
        app.step("tap:Identificar tag")
        app.step("tap:Ler tags")
        app.await("Lendo…", "Nenhuma tag no alcance")
        app.await("Ler tags")
        assertFalse(app.screen(), "Confirmar" in app.screen() || "Lendo…" in app.screen())
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.ubx.usdk"])
class IdentifyTagUrovoTest {
    /**
     * Urovo reader with A at -60 and B at -50, so B leads until A's reads change.
     */
    @get:Rule
    val app = AppRule("urovo", "$A -60\n$B -50")

    /** Null when the reader reports no tag for a second. */
    private fun nextTag() = runBlocking { withTimeoutOrNull(1000) { UhfReaderManager.tagFlow.first() } }

    @Test
    fun identifiesKeepingEachTagsStrongestReadOnUrovo() {
        app.storeDescription(A, "Calça preta 42", "Ref. 7781")
        app.settle()
        app.step("tap:Identificar tag")
        app.step("tap:Ler tags")
        app.await("Candidatas (2)", "-50.00")
        // A comes nearer, then goes away again: its strongest read stays.
        app.setTags("$A -40\n$B -50")
        // Moving A to -40 shows up as -40.00, so RSSI is displayed with two decimals.
        app.await("-40.00")
        app.setTags("$A -80\n$B -50")
        // After A drops to -80, the screen still shows -40.00 and A ranks first, so each candidate
        // keeps its strongest read.
        app.await("Calça preta 42", "Outras candidatas (1)", "-40.00")
        assertEquals(listOf(A, B), app.rankedEpcs())
        // A one-second wait on tagFlow with no emission shows the reader stopped when the read
        // finished.
        assertNull("the read has ended", nextTag())

        app.step("tap:Ler novamente")
        app.step("tap:Cancelar")
        assertNull("cancel stops the reader", nextTag())

        app.step("tap:Ler tags")
        // Back during a read returns home, and the check after it expects the reader's flow to
        // stay silent.
        app.step("back")
        assertTrue(app.screen(), "Ações rápidas" in app.screen())
        assertNull("leaving stops the reader", nextTag())
    }
}

/*
 * Runs UhfScanTest's free scan through a Urovo reader and expects the same counts as with
 * Chainway, plus a sent session.
 */
package com.cymezo.iscollector_rfid

import com.cymezo.iscollector_rfid.data.uhf.UhfReaderManager
import com.cymezo.iscollector_rfid.data.uhf.reader.ChainwayUhfReader
import com.cymezo.iscollector_rfid.data.uhf.reader.UhfReader
import com.cymezo.iscollector_rfid.data.uhf.reader.UrovoUhfReader
import com.cymezo.iscollector_rfid.start.AppRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UhfScanUrovoTest {
    @get:Rule
    val app = AppRule(vendor = "urovo", tags = SCAN_TAGS)

    /**
     * UhfReaderManager makes its reader once per process (a handheld never changes vendor), and
     * the tests share one process: this test hands it a Urovo reader, and leaves a Chainway one,
     * AppRule's default, for the tests after it.
     */
    private fun useReader(reader: UhfReader) {
        val manager = UhfReaderManager::class.java
        // Kotlin stores a by-lazy property in a reader$delegate field; since the field is static
        // on the manager, it is read with a null receiver.
        val lazy = manager.getDeclaredField("reader\$delegate").apply { isAccessible = true }.get(null) as Lazy<*>
        // A reader that has already been made is released before it is replaced; an uninitialized
        // one has nothing to release.
        if (lazy.isInitialized()) UhfReaderManager.release()
        // The new reader reports to the manager's own listener, so its reads flow to the same
        // place as those of a reader the manager made itself.
        reader.setListener(manager.getDeclaredField("listener").apply { isAccessible = true }.get(null) as UhfReader.Listener)
        // Writing the Lazy's _value makes the property return this reader from now on, and
        // isInitialized() then reports true.
        lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, reader)
    }

    @Before
    fun urovoReader() = useReader(UrovoUhfReader())

    @After
    fun chainwayReader() = useReader(ChainwayUhfReader())

    @Test
    fun scanThroughUrovoCountsAndSends() {
        assertEquals("UROVO", UhfReaderManager.vendor)
        app.scanAndStop()
        assertEquals("2", app.counter("Encontrados"))
        assertEquals("10", app.counter("Pendentes"))
        assertEquals("1", app.counter("Inesperados"))

        app.step("tap:Enviar")
        app.step("wait:1000")
        assertTrue(app.screen(), "Enviado" in app.screen())
        assertTrue(sessions().single().sentToServer)
    }
}

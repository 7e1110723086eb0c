/*
 * Tests the product description download in two ways. Through the UI, the menu screen shows the
 * downloaded total and a dialog lists the stored codes with their descriptions. Directly,
 * IsCollectorRepository's downloadDescriptionsFlow is called and its emitted progress is compared
 * in full. The direct download runs twice, checking that the stored count stays at the server's
 * total.
 */
package com.cymezo.iscollector_rfid

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.SessionDataStore
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.repository.DownloadProgress
import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository
import com.cymezo.iscollector_rfid.start.AppRule
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DescriptionsTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun downloadStoresTheDescriptionsAndTheListShowsThem() {
        app.settle()
        app.step("tap:Abrir menu")
        app.step("tap:Descrições")
        assertTrue(app.screen(), "Nenhum download realizado" in app.screen())
        app.step("tap:Baixar descrições")
        // This is a fixed 1000 ms wait, not polling, so a download slower than that fails the
        // total check.
        app.step("wait:1000")
        assertTrue(app.screen(), "Total baixado: 12" in app.screen())
        app.step("tap:Ver descrições")
        val dialog = app.screen()
        assertTrue(dialog, "E28011606000020000000001" in dialog)
        assertTrue(dialog, "Camiseta Básica Algodão Branca M" in dialog)
    }

    @Test
    fun downloadPagesUntilTheServersTotalAndReplacesTheStoredOnes() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val database = AppDatabase.getInstance(context)
        val repository = IsCollectorRepository(DeviceInfoProvider(context), context, SessionDataStore(context), database)
        // If the second run added to the first instead of replacing it, countStoredDescriptions
        // would give 24 instead of 12.
        repeat(2) {
            // 12 products in pages of 5: the third page is the last.
            val progress = runBlocking { repository.downloadDescriptionsFlow().toList() }
            // The middle value grows 5, 10, 12 as pages arrive and the last value stays at 12;
            // Done(12) closes the flow.
            assertEquals(
                listOf(DownloadProgress.Page(1, 5, 12), DownloadProgress.Page(2, 10, 12), DownloadProgress.Page(3, 12, 12), DownloadProgress.Done(12)),
                progress
            )
            assertEquals(12, runBlocking { repository.countStoredDescriptions() })
        }
    }
}

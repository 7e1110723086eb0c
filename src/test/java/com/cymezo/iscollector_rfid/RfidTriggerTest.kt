/*
 * Checks that the handheld's trigger key reaches a composable only while its RfidTriggerEffect is
 * enabled. The effect is the whole content of MainActivity, and its enabled flag is driven through
 * Compose state. Key-down and key-up events go through the activity, where dispatchKeyEvent's
 * result shows whether the key was consumed, and the calls list records which callbacks ran.
 */
package com.cymezo.iscollector_rfid

import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.cymezo.iscollector_rfid.data.uhf.trigger.RfidTrigger
import com.cymezo.iscollector_rfid.start.AppRule
import com.cymezo.iscollector_rfid.ui.components.RfidTriggerEffect
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RfidTriggerTest {
    @get:Rule
    val app = AppRule()

    /** Sends the trigger key through MainActivity; true when it was consumed. */
    private fun key(action: Int): Boolean {
        var consumed = false
        // runOnUiThread returns only after the block has run, so consumed holds dispatchKeyEvent's
        // result by the time it is read.
        app.compose.runOnUiThread {
            consumed = app.compose.activity.dispatchKeyEvent(KeyEvent(action, RfidTrigger.TRIGGER_KEY_CODES.first()))
        }
        return consumed
    }

    @Test
    fun triggerReachesAScreenOnlyWhileItsEffectIsEnabled() {
        // Compose state, so an assignment from the test thread recomposes the content once
        // settle() lets it run.
        var enabled by mutableStateOf(false)
        val calls = mutableListOf<String>()
        // ScanAreaScreen's use of the effect, on a screen of its own.
        app.compose.runOnUiThread {
            app.compose.activity.setContent {
                RfidTriggerEffect(enabled, suspendWhenPaused = true, onTrigger = { calls += "press" }, onRelease = { calls += "release" })
            }
        }
        app.settle()
        assertEquals(listOf(false, false), listOf(key(KeyEvent.ACTION_DOWN), key(KeyEvent.ACTION_UP)))

        enabled = true
        app.settle()
        assertEquals(listOf(true, true), listOf(key(KeyEvent.ACTION_DOWN), key(KeyEvent.ACTION_UP)))
        assertEquals(listOf("press", "release"), calls)

        enabled = false
        app.settle()
        // With the effect disabled again, a press is not consumed and no callback adds to the
        // list.
        assertEquals(false, key(KeyEvent.ACTION_DOWN))
        assertEquals(listOf("press", "release"), calls)
    }
}

/*
 * Hosts the app's Compose UI by wrapping the navigation graph in the app theme, and sends every
 * hardware key event to the RFID trigger handler before normal dispatch.
 */
package com.cymezo.iscollector_rfid

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.cymezo.iscollector_rfid.data.uhf.trigger.RfidTrigger
import com.cymezo.iscollector_rfid.ui.navigation.AppNavigation
import com.cymezo.iscollector_rfid.ui.theme.IscollectorrfidTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is enabled before super.onCreate so the window is set up before any content
        // is attached.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContent {
            IscollectorrfidTheme {
                AppNavigation()
            }
        }
    }

    // Give the RFID trigger handler the first chance at every key event;
    // consumed events are not passed on.
    override fun dispatchKeyEvent(event: android.view.KeyEvent): Boolean {
        if (RfidTrigger.handleKeyEvent(this, event)) return true
        return super.dispatchKeyEvent(event)
    }
}

/*
 * Lets a screen take the handheld's trigger key while enabled: a press calls onTrigger and a release
 * calls onRelease (see RfidTrigger, which MainActivity feeds). With suspendWhenPaused the screen lets
 * go of the trigger while it is not resumed, so a screen behind another one doesn't react to it.
 */
package com.cymezo.iscollector_rfid.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.cymezo.iscollector_rfid.data.uhf.trigger.RfidTrigger

@Composable
fun RfidTriggerEffect(
    enabled: Boolean,
    suspendWhenPaused: Boolean,
    onTrigger: () -> Unit,
    onRelease: () -> Unit
) {
    val currentOnTrigger by rememberUpdatedState(onTrigger)
    val currentOnRelease by rememberUpdatedState(onRelease)
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(enabled, suspendWhenPaused, lifecycle) {
        val handler = RfidTrigger.Handler(onPress = { currentOnTrigger() }, onRelease = { currentOnRelease() })
        val observer = LifecycleEventObserver { _, _ ->
            val active = enabled && (!suspendWhenPaused || lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
            if (active) RfidTrigger.register(handler) else RfidTrigger.unregister(handler)
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
            RfidTrigger.unregister(handler)
        }
    }
}

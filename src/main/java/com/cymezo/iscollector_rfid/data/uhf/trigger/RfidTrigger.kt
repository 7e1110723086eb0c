/*
 * Routes the handheld's hardware trigger to the screen that listens for it. MainActivity hands
 * every key event here first; a screen registers a handler while it wants the trigger (see
 * ui.components.RfidTriggerEffect). Only the newest handler gets the trigger, and the event is
 * consumed only when a handler took it, so other keys and an unwatched trigger pass on as usual.
 */
package com.cymezo.iscollector_rfid.data.uhf.trigger

import android.app.Activity
import android.view.KeyEvent
import java.util.concurrent.CopyOnWriteArrayList

object RfidTrigger {
    /** Key codes that the supported handhelds' trigger and side scan keys send. */
    val TRIGGER_KEY_CODES = setOf(139, 280, 293, 294, 520, 521, 522, 523)

    class Handler(val onPress: () -> Unit, val onRelease: () -> Unit)

    private val handlers = CopyOnWriteArrayList<Handler>()

    fun register(handler: Handler) {
        handlers.addIfAbsent(handler)
    }

    fun unregister(handler: Handler) {
        handlers.remove(handler)
    }

    /**
     * Press calls onPress once (key repeats while held are swallowed), release calls onRelease.
     */
    @Suppress("UNUSED_PARAMETER")
    fun handleKeyEvent(activity: Activity, event: KeyEvent): Boolean {
        if (event.keyCode !in TRIGGER_KEY_CODES) return false
        val handler = handlers.lastOrNull() ?: return false
        when (event.action) {
            KeyEvent.ACTION_DOWN -> if (event.repeatCount == 0) handler.onPress()
            KeyEvent.ACTION_UP -> handler.onRelease()
        }
        return true
    }
}

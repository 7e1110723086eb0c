/*
 * Binds one check to a click callback, so invoking it passes that check's counting id.
 */
package com.cymezo.iscollector_rfid.ui.screens

import com.cymezo.iscollector_rfid.data.local.db.CheckEntity

internal class CheckClickAction(
    private val onCheckClick: (Int) -> Unit,
    private val check: CheckEntity
) : () -> Unit {
    override fun invoke(): Unit {
        onCheckClick(
            check.idCheckCounting
        )
    }
}

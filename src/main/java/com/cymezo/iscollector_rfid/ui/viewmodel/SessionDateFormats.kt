/*
 * Turns epoch milliseconds into text: a short day-first string in device-local time for display,
 * and a UTC year-first timestamp with seconds for an API.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal fun formatDisplayDate(epochMs: Long): String {
    val formatter = SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault())
    return formatter.format(Date(epochMs))
}

internal fun formatApiDate(epochMs: Long): String {
    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    // Only this formatter is pinned to UTC, so both functions give the same clock time only on a
    // UTC device.
    formatter.timeZone = TimeZone.getTimeZone("UTC")
    return formatter.format(Date(epochMs))
}

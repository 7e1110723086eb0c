/*
 * Initializes the view model's reader with the given Android context.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import android.content.Context

internal fun initializeCountingReader(
    model: ScanCountingViewModel,
    context: Context
) {
    model.reader.initialize(context)
}

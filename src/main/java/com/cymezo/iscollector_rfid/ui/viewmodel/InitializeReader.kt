/*
 * Hands the given Android context to the view model's reader to initialize it.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import android.content.Context

fun ScanAreaViewModel.initializeReader(context: Context) {
    reader.initialize(context)
}

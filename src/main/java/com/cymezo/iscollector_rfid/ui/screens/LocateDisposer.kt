/*
 * Returned from a DisposableEffect. Compose calls dispose when the effect leaves composition or
 * its keys change, which stops locating through the view model.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.cymezo.iscollector_rfid.ui.viewmodel.UhfLocateViewModel

// Stops locating when the screen's effect leaves the composition.
class LocateDisposer(private val viewModel: UhfLocateViewModel) : DisposableEffectResult {
    override fun dispose() {
        viewModel.stopLocateAsync()
    }
}

/*
 * Acts as a DisposableEffect's cleanup result: when the effect leaves composition or restarts,
 * dispose resets the given identify-tag view model.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.cymezo.iscollector_rfid.ui.viewmodel.IdentifyTagViewModel

internal class IdentifyTagViewModelDisposer(
    private val viewModel: IdentifyTagViewModel,
) : DisposableEffectResult {
    override fun dispose(){
        viewModel.reset()
    }
}

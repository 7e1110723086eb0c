/*
 * Lays out the locate screen body from state owned by the caller. A padded gradient container
 * wraps a vertically scrolling column holding an input card, an 18 dp gap and a signal card. The
 * class stores State objects rather than plain values and forwards them unread. Their values are
 * therefore read only inside the two card contents. statusMessage, isInitialized and isLocating go
 * to both cards.
 */
package com.cymezo.iscollector_rfid.ui.screens

import android.content.Context
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.cymezo.iscollector_rfid.ui.components.AppSurfaceCard
import com.cymezo.iscollector_rfid.ui.components.GradientScreenContainer
import com.cymezo.iscollector_rfid.ui.viewmodel.UhfLocateViewModel

// Scaffold body of the UHF locate screen: input card on top, signal card below.
internal class UhfLocateScreenContent(
    private val scrollState: ScrollState,
    private val viewModel: UhfLocateViewModel,
    private val epc: State<String>,
    private val hasTriedSubmit: State<Boolean>,
    private val statusMessage: State<String?>,
    private val isCompatibleDevice: State<Boolean>,
    private val deviceCompatibilityMessage: State<String?>,
    private val distanceProgress: State<Int>,
    private val isInitialized: State<Boolean>,
    private val context: Context,
    private val isLocating: State<Boolean>,
    private val signalStrength: State<Int>,
    private val isSignalValid: State<Boolean>
) {

    @Composable
    fun invoke(padding: PaddingValues) {
        // The padding is applied before fillMaxSize, so the container fills only the space left
        // inside the given insets rather than the whole screen.
        GradientScreenContainer(
            modifier = Modifier.padding(padding).fillMaxSize(),
            false
        ) {
            // The scroll position lives in the ScrollState passed to the constructor, so the owner
            // of that state keeps and controls it.
            Column(modifier = Modifier.fillMaxWidth().verticalScroll(scrollState)) {
                AppSurfaceCard(modifier = Modifier.fillMaxWidth()) {
                    // Only the input card receives the view model and the context. The signal card
                    // below gets nothing but read-only State objects.
                    UhfLocateContent(
                        viewModel = viewModel,
                        epcState = epc,
                        hasTriedSubmitState = hasTriedSubmit,
                        statusMessageState = statusMessage,
                        isCompatibleDeviceState = isCompatibleDevice,
                        deviceCompatibilityMessageState = deviceCompatibilityMessage,
                        distanceProgressState = distanceProgress,
                        isInitializedState = isInitialized,
                        context = context,
                        isLocatingState = isLocating
                    )()
                }
                Spacer(Modifier.height(18.dp))
                AppSurfaceCard(modifier = Modifier.fillMaxWidth()) {
                    // This card gets the same isLocating, isInitialized and statusMessage objects
                    // as the input card, so both cards show one shared state.
                    UhfLocateSignalContent(
                        signalStrength = signalStrength,
                        isLocating = isLocating,
                        isSignalValid = isSignalValid,
                        isInitialized = isInitialized,
                        statusMessage = statusMessage
                    )
                }
            }
        }
    }
}

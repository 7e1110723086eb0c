/*
 * Collects tag reads only while scanning is on: each read updates scannedMap by EPC, raises
 * totalReads and then schedules a UI flush.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import com.cymezo.iscollector_rfid.data.uhf.UhfTagRead

import kotlinx.coroutines.flow.FlowCollector

class ScanAreaReadCollector(
    private val viewModel: ScanAreaViewModel
) : FlowCollector<UhfTagRead> {

    override suspend fun emit(value: UhfTagRead) {
        if (!viewModel._uiState.value.isScanning) return

        val now = System.currentTimeMillis()
        // A first sighting records now, while later reads keep the original first-seen time and
        // merge RSSI through maxRssi.
        val (existingRssi, firstSeen) = viewModel.scannedMap[value.epc]
            ?: Pair(null, now)

        viewModel.scannedMap[value.epc] = Pair(viewModel.maxRssi(existingRssi, value.rssi), firstSeen)

        viewModel._uiState.value = viewModel._uiState.value.copy(
            totalReads = viewModel._uiState.value.totalReads + 1
        )

        viewModel.scheduleUiFlush()
    }
}

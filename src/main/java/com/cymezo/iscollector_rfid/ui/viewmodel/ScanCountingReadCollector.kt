/*
 * Collects UHF tag reads into the view model's EPC map while scanning, counting each read and
 * scheduling a UI flush.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import com.cymezo.iscollector_rfid.data.uhf.UhfTagRead

import kotlinx.coroutines.flow.FlowCollector

internal class ScanCountingReadCollector(private val model: ScanCountingViewModel): FlowCollector<UhfTagRead> {
    override suspend fun  emit(value: UhfTagRead) {
        // Reads that arrive while not scanning are dropped without touching the map or the
        // counter.
        if (!model._uiState.value.isScanning) return
        val now = System.currentTimeMillis()
        val prev = model.scannedMap[value.epc]
        // Conserva el RSSI máximo y la hora de la primera lectura del EPC
        model.scannedMap[value.epc] = Pair(
            model.maxRssi(prev?.first, value.rssi),
            prev?.second ?: now
        )
        // Counts every read, repeats included: three reads of one EPC add 3.
        model._uiState.value = model._uiState.value.copy(
            totalReads = model._uiState.value.totalReads + 1
        )
        model.scheduleUiFlush()
    }
}

/*
 * Stopping a scan here only triggers a final emitList.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

internal fun emitFinalList(model: ScanCountingViewModel) {
    model.emitList() // garantiza que la pantalla muestre todos los números finales
}

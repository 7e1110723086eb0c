/*
 * Wraps one vendor-specific UhfReader, picked lazily from the device's reader vendor, in a
 * process-wide singleton that tracks whether inventory, location or diagnostic mode is running.
 * One listener receives every reader callback and republishes it on shared flows for tags, locate
 * results, inventory end and errors. Diagnostic mode blocks startInventory and startLocation:
 * beginDiagnostic stops whatever is running, startDiagnosticInventory is then the only way to
 * scan, and endDiagnostic stops that scan before clearing the flag. The Async variants run the
 * same calls on an IO scope and return at once.
 */
package com.cymezo.iscollector_rfid.data.uhf

import android.content.Context
import android.util.Log
import com.cymezo.iscollector_rfid.data.device.DeviceCompatibility
import com.cymezo.iscollector_rfid.data.device.ReaderVendor
import com.cymezo.iscollector_rfid.data.uhf.reader.ChainwayUhfReader
import com.cymezo.iscollector_rfid.data.uhf.reader.UhfReader
import com.cymezo.iscollector_rfid.data.uhf.reader.UrovoUhfReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Gerenciador central do leitor UHF.
 *
 * Usa [DeviceCompatibility] para selecionar o adapter correto:
 * - UROVO  → [UrovoUhfReader]
 * - CHAINWAY / NONE → [ChainwayUhfReader]
 *
 * Para investigar outro dispositivo, adicione o case no `when` abaixo.
 */
object UhfReaderManager {

    /** Fluxo de tags lidas. */
    private val _tagFlow = MutableSharedFlow<UhfTagRead>(extraBufferCapacity = 64)
    val tagFlow: SharedFlow<UhfTagRead> = _tagFlow.asSharedFlow()

    private val _locationFlow = MutableSharedFlow<UhfLocateResult>(extraBufferCapacity = 64)
    val locationFlow: SharedFlow<UhfLocateResult> = _locationFlow.asSharedFlow()

    private val _inventoryEndFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 8)
    val inventoryEndFlow: SharedFlow<Unit> = _inventoryEndFlow.asSharedFlow()

    private val _errorFlow = MutableSharedFlow<UhfReaderError>(extraBufferCapacity = 16)
    val errorFlow: SharedFlow<UhfReaderError> = _errorFlow.asSharedFlow()

    private val listener = object : UhfReader.Listener {
        override fun onTag(epc: String, rssi: String, tid: String?) {
            val tag = UhfTagRead(epc = epc, count = 1, rssi = rssi, tid = tid)
            // If a slow subscriber has filled the 64-slot buffer, tryEmit fails and runBlocking
            // suspends the reader's callback thread until there is room, so tags are held back
            // rather than lost.
            if (!_tagFlow.tryEmit(tag)) {
                runBlocking { _tagFlow.emit(tag) }
            }
        }
        override fun onLocate(epc: String, strength: Int, valid: Boolean) {
            // Launched on the IO scope so the callback thread never waits for a subscriber.
            scope.launch { _locationFlow.emit(UhfLocateResult(epc, strength, valid)) }
        }
        override fun onInventoryEnd() {
            // A plain tryEmit: when a subscriber has filled the 8-slot buffer, this event is not
            // delivered.
            _inventoryEndFlow.tryEmit(Unit)
        }
        override fun onError(code: Int, message: String?) {
            // A null message is published as an empty string, so collectors always get a non-null
            // text.
            _errorFlow.tryEmit(UhfReaderError(code, message.orEmpty()))
        }
    }

    // Estado da aplicação atualmente ativa no leitor
    @Volatile
    private var inventoryActive = false

    @Volatile
    private var locationActive = false

    @Volatile
    var isDiagnosticActive: Boolean = false
        private set

    // Coroutine scope para comandos não-bloqueantes
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // ── Leitor ativo ─────────────────────────────────────────────────────────

    private val reader: UhfReader by lazy {
        // The lazy block runs on the first access to any member that touches reader, and Kotlin's
        // default lazy creates it only once even across threads.
        val vendor = DeviceCompatibility.getInfo().readerVendor
        Log.d("UHF", "Leitor selecionado: $vendor")
        // The when has no else branch, so a new ReaderVendor value fails to compile until it gets
        // a case here.
        val r: UhfReader = when (vendor) {
            ReaderVendor.UROVO   -> UrovoUhfReader()
            ReaderVendor.CHAINWAY,
            ReaderVendor.NONE    -> ChainwayUhfReader()
        }
        // The listener is attached before the reader is handed out, so callbacks from initialize
        // onward reach the flows.
        r.setListener(listener)
        r
    }

    // ── API pública ───────────────────────────────────────────────────────────

    val vendor: String get() = reader.vendor

    fun initialize(context: Context): Boolean = reader.initialize(context)

    fun isReady(): Boolean = reader.isReady()

    fun startInventory(): Boolean {
        if (isDiagnosticActive) {
            Log.w("UHF", "startInventory ignorado: diagnóstico RFID ativo")
            return false
        }
        // The flag changes only on success, so a failed start leaves the tracked state as it was.
        val started = reader.startInventory()
        if (started) {
            inventoryActive = true
        }
        return started
    }

    fun startLocation(context: Context, epc: String, progress: Int = 5): Boolean {
        if (isDiagnosticActive) {
            Log.w("UHF", "startLocation ignorado: diagnóstico RFID ativo")
            return false
        }
        val ok = reader.startLocation(context, epc, progress)
        if (ok) {
            // After a locate start, inventoryActive is false, so beginDiagnostic will call only
            // stopLocation.
            inventoryActive = false
            locationActive = true
        }
        return ok
    }

    fun stopLocation() {
        // The flag is cleared before the reader call, so it reads stopped even if
        // reader.stopLocation throws.
        locationActive = false
        reader.stopLocation()
    }

    // Versão não-bloqueante: despacha para IO thread e retorna imediatamente.
    fun stopLocationAsync() {
        scope.launch { stopLocation() }
    }

    fun setDynamicDistanceFromProgress(progress: Int) {
        // The progress value goes straight to the reader, whether or not a location is running.
        reader.setLocationRange(progress)
    }

    fun stopInventory() {
        inventoryActive = false
        reader.stopInventory()
    }

    // Versão não-bloqueante: despacha para IO thread e retorna imediatamente.
    fun stopInventoryAsync() {
        scope.launch { stopInventory() }
    }

    fun setPower(power: Int): Boolean = reader.setPower(power)

    fun getPower(): Int = reader.getPower()

    fun getMaxPower(): Int = reader.getMaxPower()

    // ── TID ──────────────────────────────────────────────────────────────────

    fun supportsTid(): Boolean = reader.supportsTid()

    fun setTidEnabled(enabled: Boolean): Boolean = reader.setTidEnabled(enabled)

    val isTidEnabled: Boolean get() = reader.isTidEnabled()

    // ── Informações de firmware / diagnóstico ─────────────────────────────────

    val firmwareVersion: String? get() = reader.getFirmwareVersion()

    val sdkVersion: String? get() = reader.getSdkVersion()

    // ── Diagnóstico RFID ─────────────────────────────────────────────────────

    /**
     * Ativa o modo diagnóstico e interrompe inventário ou localização em andamento.
     */
    fun beginDiagnostic() {
        // The flag is set before the stops, so startInventory and startLocation calls made
        // meanwhile are already rejected.
        isDiagnosticActive = true
        if (inventoryActive) {
            stopInventory()
        }
        if (locationActive) {
            stopLocation()
        }
    }

    fun startDiagnosticInventory(): Boolean {
        // Returns false unless beginDiagnostic ran first.
        if (!isDiagnosticActive) return false
        val started = reader.startInventory()
        if (started) {
            inventoryActive = true
        }
        return started
    }

    fun endDiagnostic() {
        // Location needs no stop here: beginDiagnostic stopped it and startLocation is refused
        // while diagnostic mode lasts.
        if (inventoryActive) {
            stopInventory()
        }
        isDiagnosticActive = false
    }

    // ── Ciclo de vida ─────────────────────────────────────────────────────────

    fun release() {
        // Flags are cleared before releasing, and a failing release is only logged, so callers
        // never see the exception.
        inventoryActive = false
        locationActive = false
        try {
            reader.release()
        } catch (e: Exception) {
            Log.e("UHF", "Erro ao liberar leitor", e)
        }
    }

    // Versão não-bloqueante: despacha para IO thread e retorna imediatamente.
    fun releaseAsync() {
        // The scope's SupervisorJob is never cancelled here, so the Async calls still work after a
        // release.
        scope.launch { release() }
    }
}

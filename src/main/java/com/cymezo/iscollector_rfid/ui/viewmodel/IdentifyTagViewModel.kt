/*
 * Runs a timed RFID identification screen: it prepares the reader, runs a two-second inventory,
 * ranks the tags it sees by signal strength and publishes every step through a state flow.
 * initialize must succeed before startReading does anything. startReading runs a tag collector and
 * a countdown side by side, and the countdown calls finishReading when it reaches zero. The
 * collector, finishReading and reset all share a map of candidates keyed by EPC. The final Confirm
 * state is later filled in with a product description looked up by the top EPC.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cymezo.iscollector_rfid.data.device.DeviceCompatibility
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.uhf.UhfReaderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IdentifyTagViewModel : ViewModel() {

    companion object {
        const val READ_DURATION_MS = 2_000L
        private const val TICK_MS = 100L
    }

    private val reader = UhfReaderManager
    private var database: AppDatabase? = null
    private var collectorJob: Job? = null
    private var timerJob: Job? = null

    private val _state = MutableStateFlow<IdentifyUiState>(IdentifyUiState.Initializing)
    val state: StateFlow<IdentifyUiState> = _state.asStateFlow()

    // Acumula os candidatos detectados durante a leitura (EPC -> TagCandidate).
    private val candidatesMap = mutableMapOf<String, TagCandidate>()

    // Guard flag para evitar chamadas concorrentes a reader.initialize().
    private var isInitializing = false
    /**
     * Set only from the reader's result, so a failed start leaves it false and a later initialize
     * call can retry.
     */
    private var isInitialized = false

    fun initialize(context: Context) {
        // The database reference is set on every call, even when the device is incompatible or the
        // reader is already initialized.
        database = AppDatabase.getInstance(context.applicationContext)

        val info = DeviceCompatibility.getInfo()
        // This check comes before the guard, so an unsupported device always shows Incompatible
        // and never touches the reader.
        if (!info.isRfidSupported) {
            _state.value = IdentifyUiState.Incompatible(info.isEmulator)
            return
        }
        // Guard: evita chamadas concorrentes a reader.initialize().
        if (isInitialized || isInitializing) return
        isInitializing = true
        viewModelScope.launch {
            val success = withContext(Dispatchers.IO) { reader.initialize(context) }
            isInitializing = false
            isInitialized = success
            _state.value = if (success) IdentifyUiState.Idle else IdentifyUiState.InitFailed
        }
    }

    fun startReading() {
        // Calls made before a successful initialize are ignored, and the state is left as it is.
        if (!isInitialized) return

        // Clearing first keeps a new read from mixing with EPCs from an earlier one, and the
        // earlier read's collector and countdown stop here.
        collectorJob?.cancel()
        timerJob?.cancel()
        candidatesMap.clear()
        _state.value = IdentifyUiState.Reading(emptyList(), READ_DURATION_MS)

        // Coleta leituras do SDK e atualiza candidatos em tempo real. The collector subscribes
        // before the reader starts, so the first reads are not lost.
        collectorJob = viewModelScope.launch {
            reader.tagFlow.collect { tag ->
                val existing = candidatesMap[tag.epc]
                val rssiInt = parseRssi(tag.rssi)
                // Each EPC keeps its strongest reading: a repeat at -50 replaces a stored -60,
                // while an equal or weaker value keeps the existing entry.
                candidatesMap[tag.epc] = when {
                    existing == null -> TagCandidate(tag.epc, tag.rssi, rssiInt)
                    rssiInt > existing.rssiInt -> TagCandidate(tag.epc, tag.rssi, rssiInt)
                    else -> existing
                }
                // Atualiza a lista em _state sem precisar de uma variável separada.
                val sorted = candidatesMap.values.sortedByDescending { it.rssiInt }
                val current = _state.value
                // Updates are dropped once the state has left Reading, so late tags cannot
                // overwrite Confirm or Idle.
                if (current is IdentifyUiState.Reading) {
                    _state.value = current.copy(candidates = sorted)
                }
            }
        }

        reader.startInventory()

        // Timer de 2s: conta regressivamente em ticks de 100ms.
        timerJob = viewModelScope.launch {
            var remaining = READ_DURATION_MS
            // Starting from 2000, the loop runs 20 ticks down to 0 and then finishes. If the state
            // leaves Reading, the loop exits without calling finishReading.
            while (remaining > 0) {
                delay(TICK_MS)
                remaining -= TICK_MS
                val current = _state.value
                if (current is IdentifyUiState.Reading) {
                    _state.value = current.copy(remainingMs = remaining.coerceAtLeast(0))
                } else {
                    return@launch // Usuário cancelou antes do tempo.
                }
            }
            finishReading()
        }
    }

    /**
     * Stops the collector and the reader. The countdown sees the Idle state on its next tick and
     * exits on its own.
     */
    fun cancelReading() {
        collectorJob?.cancel()
        collectorJob = null
        reader.stopInventoryAsync()
        _state.value = IdentifyUiState.Idle
    }

    private fun finishReading() {
        collectorJob?.cancel()
        collectorJob = null
        reader.stopInventoryAsync()

        val sorted = candidatesMap.values.sortedByDescending { it.rssiInt }
        // When no tags were read there is nothing to confirm, so the screen returns to Idle.
        if (sorted.isEmpty()) {
            _state.value = IdentifyUiState.Idle
            return
        }

        val top = sorted.first()
        // For example, readings of -40, -55 and -70 give a top of -40 and alternatives of -55 and
        // -70, in that order.
        val alternatives = sorted.drop(1)
        _state.value = IdentifyUiState.Confirm(top, alternatives)

        // Consulta o banco em background para enriquecer o resultado com descrição do produto.
        viewModelScope.launch(Dispatchers.IO) {
            val product = database?.productDescriptionDao()?.findByCode(top.epc)
            val current = _state.value
            // The product is applied only while the same top EPC is still being confirmed, so a
            // reset or a new read in the meantime is not overwritten.
            if (current is IdentifyUiState.Confirm && current.top.epc == top.epc) {
                _state.value = current.copy(productDescription = product)
            }
        }
    }

    fun copyToClipboard(context: Context) {
        // Only acts in the Confirm state. In any other state nothing is copied.
        val current = _state.value as? IdentifyUiState.Confirm ?: return
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("EPC", current.top.epc))
        _state.value = current.copy(copied = true)
    }

    /** Only acts in the Confirm state: the top EPC becomes the confirmed one. */
    fun confirm() {
        val current = _state.value as? IdentifyUiState.Confirm ?: return
        _state.value = IdentifyUiState.Confirmed(current.top.epc)
    }

    fun reset() {
        candidatesMap.clear()
        _state.value = IdentifyUiState.Idle
    }

    override fun onCleared() {
        super.onCleared()
        collectorJob?.cancel()
        reader.stopInventoryAsync()
    }

    /**
     * Keeps only digits and minus signs before parsing, so "-65dBm" becomes -65. Null or
     * unparseable text gives Int.MIN_VALUE, which ranks that tag last.
     */
    private fun parseRssi(raw: String?): Int {
        if (raw == null) return Int.MIN_VALUE
        return try {
            raw.filter { it.isDigit() || it == '-' }.toInt()
        } catch (_: NumberFormatException) {
            Int.MIN_VALUE
        }
    }
}

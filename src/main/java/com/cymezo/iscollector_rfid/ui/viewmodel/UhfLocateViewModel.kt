/*
 * Drives a UHF tag-locate screen by checking device support, starting the shared reader once off
 * the main thread, validating a typed EPC, and starting or stopping the reader's location search.
 * Reader location emissions are collected in viewModelScope and copied into the signal strength
 * and validity flows, which the UI observes along with status codes. The intended order is
 * initialize, then onEpcChanged, then startLocate. startLocate refuses to run until initialization
 * has succeeded and the EPC passes validation.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cymezo.iscollector_rfid.data.device.DeviceCompatibility
import com.cymezo.iscollector_rfid.data.uhf.UhfReaderManager

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UhfLocateViewModel : ViewModel() {

    private val reader = UhfReaderManager

    private val _epc = MutableStateFlow("")
    val epc: StateFlow<String> = _epc.asStateFlow()

    private val _isInitialized = MutableStateFlow(false)
    val isInitialized: StateFlow<Boolean> = _isInitialized.asStateFlow()

    private val _isLocating = MutableStateFlow(false)
    val isLocating: StateFlow<Boolean> = _isLocating.asStateFlow()

    /**
     * Search distance from the slider, kept in 5..30; it is passed to the reader when locating
     * starts.
     */
    private val _distanceProgress = MutableStateFlow(5)
    val distanceProgress: StateFlow<Int> = _distanceProgress.asStateFlow()

    /**
     * Always held in 0..100 and reset to 0 whenever locating starts or stops.
     */
    private val _signalStrength = MutableStateFlow(0)
    val signalStrength: StateFlow<Int> = _signalStrength.asStateFlow()

    private val _isSignalValid = MutableStateFlow(false)
    val isSignalValid: StateFlow<Boolean> = _isSignalValid.asStateFlow()

    private val _statusMessage = MutableStateFlow<String?>(null)
    val statusMessage: StateFlow<String?> = _statusMessage.asStateFlow()

    /**
     * Set by the first startLocate call and never cleared; after that, every EPC edit runs
     * validation again.
     */
    private val _hasTriedSubmit = MutableStateFlow(false)
    val hasTriedSubmit: StateFlow<Boolean> = _hasTriedSubmit.asStateFlow()

    /**
     * Starts as true so that startLocate is not blocked before initialize has checked the device.
     */
    private val _isCompatibleDevice = MutableStateFlow(true)
    val isCompatibleDevice: StateFlow<Boolean> = _isCompatibleDevice.asStateFlow()

    private val _deviceCompatibilityMessage = MutableStateFlow<String?>(null)
    val deviceCompatibilityMessage: StateFlow<String?> = _deviceCompatibilityMessage.asStateFlow()

    // Evita duplicar init/coletor de location
    private var collectorStarted = false
    /**
     * True only while the init coroutine runs, so a repeated call does not start a second
     * initialization.
     */
    private var isInitializing = false

    fun initialize(context: Context) {
        val compatibility = DeviceCompatibility.getInfo()
        _isCompatibleDevice.value = compatibility.isRfidSupported

        if (!compatibility.isRfidSupported) {
            _isInitialized.value = false
            _statusMessage.value = STATUS_DEVICE_NOT_SUPPORTED
            _deviceCompatibilityMessage.value =
                if (compatibility.isEmulator) DEVICE_EMULATOR_NOT_SUPPORTED
                else DEVICE_NOT_SUPPORTED
            return
        }

        // Unsupported devices have already returned, so this guard only blocks repeat
        // initialization. After a failed attempt both flags are false, and calling again retries.
        if (_isInitialized.value || isInitializing) return
        isInitializing = true

        // Começa a observar as emissões do reader (uma vez)
        if (!collectorStarted) {
            collectorStarted = true
            viewModelScope.launch {
                // This collector is launched once, even if initialization later fails. A strength
                // outside the range, such as 130, is stored as 100. Values still arriving after a
                // stop are dropped, so the strength stays reset.
                reader.locationFlow.collect { location ->
                    if (!_isLocating.value) return@collect
                    _signalStrength.value = location.strength.coerceIn(0, 100)
                    _isSignalValid.value = location.valid
                }
            }
        }

        viewModelScope.launch {
            // Reader initialization may block, so it runs on the IO dispatcher, and its result is
            // applied afterwards in viewModelScope.
            val ok = withContext(Dispatchers.IO) { reader.initialize(context) }
            _isInitialized.value = ok
            _statusMessage.value =
                if (ok) null
                else STATUS_READER_INIT_FAILED
            isInitializing = false
        }
    }

    /**
     * Clamps slider input, so 2 becomes 5 and 40 becomes 30. The reader is updated live only
     * during a search; otherwise the value waits for startLocate.
     */
    fun updateDistanceProgress(progress: Int) {
        _distanceProgress.value = progress.coerceIn(5, 30)
        if (_isLocating.value) {
            reader.setDynamicDistanceFromProgress(_distanceProgress.value)
        }
    }

    fun onEpcChanged(value: String) {
        // Normalizes input, so " e2ab " becomes "E2AB". Before the first submit attempt, any error
        // is hidden by clearing the status.
        _epc.value = value.uppercase(Locale.ROOT).trim()
        if (_hasTriedSubmit.value) {
            _statusMessage.value = validateEpc(_epc.value)
        } else {
            _statusMessage.value = null
        }
    }

    /**
     * Returns true only if the reader accepted the search. Every failure path returns false and
     * leaves a status code explaining why.
     */
    fun startLocate(context: Context): Boolean {
        _hasTriedSubmit.value = true

        if (!_isCompatibleDevice.value) {
            _statusMessage.value = _deviceCompatibilityMessage.value ?: STATUS_DEVICE_NOT_SUPPORTED
            return false
        }

        if (!_isInitialized.value) {
            _statusMessage.value = STATUS_READER_INIT_FAILED
            return false
        }

        val validationError = validateEpc(_epc.value)
        if (validationError != null) {
            _statusMessage.value = validationError
            return false
        }

        _statusMessage.value = null

        // Reset local (UI)
        _isLocating.value = false
        // Clears old readings so the UI doesn't show a stale strength before the reader's first
        // emission.
        _signalStrength.value = 0
        _isSignalValid.value = false

        // Starta leitura dinâmica de location no reader
        val ok = reader.startLocation(context, _epc.value, _distanceProgress.value)
        _isLocating.value = ok

        if (!ok) _statusMessage.value = STATUS_LOCATE_START_FAILED

        return ok
    }

    fun stopLocateAsync() {
        _isLocating.value = false
        _isSignalValid.value = false
        _signalStrength.value = 0

        // UI flags are cleared first, without waiting for the reader to stop.
        reader.stopLocationAsync()
    }

    fun isEpcValid(): Boolean {
        return validateEpc(_epc.value) == null
    }

    /**
     * Returns the first failing check's code. For example, "ABC" passes the hex check but fails on
     * odd length, and "AB12" is even but shorter than 24 characters.
     */
    private fun validateEpc(rawValue: String): String? {
        val value = rawValue.trim().uppercase(Locale.ROOT)
        return when {
            value.isBlank() -> EPC_REQUIRED
            !EPC_ALLOWED_REGEX.matches(value) -> INVALID_EPC_CHARS
            value.length % 2 != 0 -> INVALID_EPC_LENGTH
            value.length < EPC_MIN_HEX_LENGTH -> INVALID_EPC_MIN_LENGTH
            else -> null
        }
    }

    companion object {
        private const val EPC_MIN_HEX_LENGTH = 24
        /**
         * An empty string also matches this pattern, which is why blank input is rejected before
         * this check.
         */
        private val EPC_ALLOWED_REGEX = Regex("^[0-9A-F]*$")

        private const val EPC_REQUIRED = "EPC_REQUIRED"
        private const val INVALID_EPC_CHARS = "INVALID_EPC_CHARS"
        private const val INVALID_EPC_LENGTH = "INVALID_EPC_LENGTH"
        private const val INVALID_EPC_MIN_LENGTH = "INVALID_EPC_MIN_LENGTH"
        private const val STATUS_LOCATE_START_FAILED = "LOCATE_START_FAILED"
        private const val STATUS_DEVICE_NOT_SUPPORTED = "DEVICE_NOT_SUPPORTED"
        private const val STATUS_READER_INIT_FAILED = "READER_INIT_FAILED"
        private const val DEVICE_EMULATOR_NOT_SUPPORTED = "DEVICE_EMULATOR_NOT_SUPPORTED"
        private const val DEVICE_NOT_SUPPORTED = "DEVICE_NOT_SUPPORTED"
    }

    override fun onCleared() {
        super.onCleared()
        // The reader is shared, so a search still running stops with its screen.
        if (_isLocating.value) reader.stopLocationAsync()
    }
}

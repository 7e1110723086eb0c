/*
 * Tracks the tags seen by the UHF reader during one scan, shows them as a sorted list and saves
 * them to a session in the local database. initialize starts one collector on the reader's tag
 * flow and then brings up the reader, and startScan is rejected until that has succeeded. While
 * scanning, each read is merged into tagsMap by EPC and a debounced emission publishes the sorted
 * list. A loop writes the map to the database every few seconds. stopScanAsync stops the reads,
 * publishes the final list, saves one last time and closes the session.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cymezo.iscollector_rfid.data.device.DeviceCompatibility
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.local.db.ProductDescriptionEntity
import com.cymezo.iscollector_rfid.data.local.db.UhfSessionEntity
import com.cymezo.iscollector_rfid.data.local.db.UhfTagReadEntity
import com.cymezo.iscollector_rfid.data.uhf.UhfReaderManager
import com.cymezo.iscollector_rfid.data.uhf.UhfTagRead
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Gerencia o estado do leitor UHF com debounce da UI e flush periódico em banco.
 */
class UhfViewModel(private val database: AppDatabase) : ViewModel() {

    companion object {
        /**
         * Each read cancels the pending emission and starts the delay again, so reads at 0, 150
         * and 300 ms give a single emission at 500 ms.
         */
        private const val UI_FLUSH_DEBOUNCE_MS = 200L
        private const val DB_FLUSH_INTERVAL_MS = 5_000L
    }

    /**
     * This getter calls uhfDao on each access instead of holding one instance.
     */
    private val dao get() = database.uhfDao()

    private val reader = UhfReaderManager

    private val _tags = MutableStateFlow<List<UhfTagRead>>(emptyList())
    val tags: StateFlow<List<UhfTagRead>> = _tags.asStateFlow()

    private val _isScanning = MutableStateFlow(false)
    val isScanning: StateFlow<Boolean> = _isScanning.asStateFlow()

    private val _isInitialized = MutableStateFlow(false)
    val isInitialized: StateFlow<Boolean> = _isInitialized.asStateFlow()

    private val _totalReads = MutableStateFlow(0)
    val totalReads: StateFlow<Int> = _totalReads.asStateFlow()

    private val _uniqueTagCount = MutableStateFlow(0)
    val uniqueTagCount: StateFlow<Int> = _uniqueTagCount.asStateFlow()

    private val _statusMessage = MutableStateFlow<String?>(null)
    val statusMessage: StateFlow<String?> = _statusMessage.asStateFlow()

    private val _isCompatibleDevice = MutableStateFlow(true)
    val isCompatibleDevice: StateFlow<Boolean> = _isCompatibleDevice.asStateFlow()

    private val _deviceCompatibilityMessage = MutableStateFlow<String?>(null)
    val deviceCompatibilityMessage: StateFlow<String?> = _deviceCompatibilityMessage.asStateFlow()

    /**
     * Holds one entry per unique EPC, and its size is the unique tag count. The collector writes it
     * on Main while the flush reads it on IO, hence a concurrent map.
     */
    private val tagsMap = ConcurrentHashMap<String, UhfTagRead>()
    /**
     * Stores the time an EPC was first read in the current scan, which is saved as firstReadAt.
     */
    private val firstReadTimestamps = ConcurrentHashMap<String, Long>()
    /**
     * A null value is stored too, so a code with no product is not looked up again. startScan does
     * not clear this cache, only clearTags does.
     */
    private val descriptionCache = HashMap<String, ProductDescriptionEntity?>()
    private var uiFlushJob: Job? = null
    private var dbFlushJob: Job? = null
    private var currentSessionId: Long? = null
    /**
     * The session insert launched by startScan, which gives the session's id; stopScanAsync waits
     * for it.
     */
    private var sessionInsert: Deferred<Long>? = null

    private var isInitializing = false
    /**
     * Makes sure only one collector is ever launched, even when initialize is called again after
     * the reader failed to start.
     */
    private var collectorStarted = false

    fun initialize(context: Context) {
        val compat = DeviceCompatibility.getInfo()
        _isCompatibleDevice.value = compat.isRfidSupported

        if (!compat.isRfidSupported) {
            _isInitialized.value = false
            _statusMessage.value = "DEVICE_NOT_SUPPORTED"
            _deviceCompatibilityMessage.value = if (compat.isEmulator) {
                "DEVICE_EMULATOR_NOT_SUPPORTED"
            } else {
                "DEVICE_NOT_SUPPORTED"
            }
            return
        }

        // Stops overlapping calls while the reader's initialize on the IO dispatcher is still
        // running.
        if (_isInitialized.value || isInitializing) return
        isInitializing = true

        if (!collectorStarted) {
            collectorStarted = true
            viewModelScope.launch {
                reader.tagFlow.collect { tag ->
                    if (!_isScanning.value) return@collect

                    val now = System.currentTimeMillis()
                    val previousTag = tagsMap[tag.epc]
                    // A repeated EPC increments count and keeps the stronger RSSI. A new EPC is
                    // stored exactly as received and starts one description lookup.
                    val updatedTag = if (previousTag != null) {
                        previousTag.copy(
                            count = previousTag.count + 1,
                            rssi = maxRssi(previousTag.rssi, tag.rssi)
                        )
                    } else {
                        firstReadTimestamps[tag.epc] = now
                        if (tag.epc !in descriptionCache) {
                            lookupDescription(tag.epc)
                        }
                        tag
                    }
                    tagsMap[tag.epc] = updatedTag

                    _totalReads.value = _totalReads.value + 1
                    _uniqueTagCount.value = tagsMap.size

                    scheduleUiFlush()
                }
            }
        }

        viewModelScope.launch {
            // The reader is brought up off the main thread. isInitializing is reset afterwards, so
            // initialize can be tried again if it failed.
            val ok = withContext(Dispatchers.IO) { reader.initialize(context) }
            _isInitialized.value = ok
            _statusMessage.value = if (!ok) "READER_INIT_FAILED" else null
            isInitializing = false
        }
    }

    fun startScan() {
        if (!_isCompatibleDevice.value) {
            _statusMessage.value = _deviceCompatibilityMessage.value ?: "DEVICE_NOT_SUPPORTED"
            return
        }

        if (!_isInitialized.value) {
            _statusMessage.value = "READER_INIT_FAILED"
            return
        }

        // Each scan starts from empty counts and an empty list, but known descriptions are kept.
        tagsMap.clear()
        firstReadTimestamps.clear()
        _tags.value = emptyList()
        _totalReads.value = 0
        _uniqueTagCount.value = 0
        _statusMessage.value = null

        val started = reader.startInventory()
        _isScanning.value = started
        if (started) {
            // The session row is inserted in the background, so currentSessionId is only set once
            // that insert returns.
            sessionInsert = viewModelScope.async(Dispatchers.IO) {
                val id = dao.insertSession(UhfSessionEntity(startedAt = System.currentTimeMillis()))
                currentSessionId = id
                id
            }
            startDbFlushLoop()
        } else {
            _statusMessage.value = "SCAN_START_FAILED"
        }
    }

    fun stopScanAsync() {
        // Clearing the flag first makes the collector drop any late reads. The pending debounce is
        // then replaced by an immediate emission.
        _isScanning.value = false
        uiFlushJob?.cancel()
        dbFlushJob?.cancel()
        emitSortedList()

        // The session of this scan, even when its insert has not returned yet.
        sessionInsert?.let { insert ->
            sessionInsert = null
            viewModelScope.launch(Dispatchers.IO) {
                val sid = insert.await()
                // The tags are saved before the session gets its end time.
                flushToDb(sid)
                dao.closeSession(sid, System.currentTimeMillis())
                // A scan started meanwhile keeps its own session id.
                if (currentSessionId == sid) currentSessionId = null
            }
        }

        reader.stopInventoryAsync()
    }

    fun clearTags() {
        uiFlushJob?.cancel()
        tagsMap.clear()
        firstReadTimestamps.clear()
        descriptionCache.clear()
        _tags.value = emptyList()
        _totalReads.value = 0
        _uniqueTagCount.value = 0
    }

    private fun scheduleUiFlush() {
        uiFlushJob?.cancel()
        uiFlushJob = viewModelScope.launch {
            delay(UI_FLUSH_DEBOUNCE_MS)
            emitSortedList()
        }
    }

    private fun emitSortedList() {
        // Copies of both maps are taken so the list is built from one consistent state.
        val snapshot = tagsMap.toMap()
        val descCache = descriptionCache.toMap()
        // Sorts the list by EPC and fills in the product fields only for tags whose description
        // was found.
        _tags.value = snapshot.values
            .sortedBy { it.epc }
            .map { tag ->
                val desc = descCache[tag.epc]
                if (desc != null) tag.copy(
                    productDescription = desc.description,
                    extraInfo1 = desc.extraInfo1,
                    extraInfo2 = desc.extraInfo2
                ) else tag
            }
    }

    private fun startDbFlushLoop() {
        dbFlushJob?.cancel()
        dbFlushJob = viewModelScope.launch(Dispatchers.IO) {
            while (this.isActive) {
                delay(DB_FLUSH_INTERVAL_MS)
                // The loop ends when it is cancelled or when no session id is set at a tick.
                val sid = currentSessionId ?: break
                flushToDb(sid)
            }
        }
    }

    private suspend fun flushToDb(sessionId: Long) {
        // Saves nothing when no tags have been read.
        if (tagsMap.isEmpty()) return

        val snapshot = tagsMap.toMap()

        // Builds one entity per EPC. The current time is used if no first-read time was recorded.
        val entities = snapshot.map { (epc, tag) ->
            UhfTagReadEntity(
                sessionId = sessionId,
                epc = epc,
                rssiMax = tag.rssi,
                firstReadAt = firstReadTimestamps[epc] ?: System.currentTimeMillis()
            )
        }

        // Every flush inserts first and then calls updateRssiMax for each tag that has an RSSI, so
        // later flushes pass on RSSI changes for EPCs already saved.
        dao.insertTagsIgnore(entities)

        snapshot.forEach { (epc, tag) ->
            tag.rssi?.let { rssi ->
                dao.updateRssiMax(sessionId, epc, rssi)
            }
        }
    }

    private fun lookupDescription(code: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val desc = database.productDescriptionDao().findByCode(code)
            // The cache is written on Main, the same thread as the collector and the emissions
            // that read it.
            withContext(Dispatchers.Main) {
                descriptionCache[code] = desc
                // Publishes the list again only when a description was found and the tag is still
                // in the map.
                if (desc != null && tagsMap.containsKey(code)) {
                    emitSortedList()
                }
            }
        }
    }

    /**
     * Compares the values after keeping only digits and minus signs, but returns the original
     * string. For example, "-65dBm" against "-58" compares -65 with -58 and returns "-58". A value
     * that cannot be parsed, such as one with no digits, makes it return incoming.
     */
    private fun maxRssi(existing: String?, incoming: String?): String? {
        if (existing == null) return incoming
        if (incoming == null) return existing
        return try {
            val existingValue = existing.filter { it.isDigit() || it == '-' }.toInt()
            val incomingValue = incoming.filter { it.isDigit() || it == '-' }.toInt()
            if (incomingValue > existingValue) incoming else existing
        } catch (e: NumberFormatException) {
            incoming
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the reader's inventory when the view model is destroyed, in case a scan is still
        // running.
        reader.stopInventoryAsync()
    }
}

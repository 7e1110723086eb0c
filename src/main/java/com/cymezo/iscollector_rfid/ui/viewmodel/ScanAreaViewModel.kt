/*
 * Drives the screen that reads RFID tags for one area of one inventory. It loads the inventory's
 * item list and the area's last UHF session from Room, then collects reads from the shared reader
 * flow into an in-memory map keyed by EPC and writes that map to the session's tag table every two
 * seconds while scanning. The visible list is rebuilt by emitList, which joins the cached items
 * with the map's keys; a new tag schedules a debounced rebuild, and a repeat read only raises the
 * stored RSSI. Sending reads the session's tags back from the database and can drop codes missing
 * from the cached items; on success it marks the session, the area flag and the sector row as
 * done. initialize must run before startScan for reads to reach the map, and executeSend refuses
 * to run while isScanning is true.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cymezo.iscollector_rfid.data.device.DeviceCompatibility
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.SessionDataStore
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.local.db.AreaFinalizadoDao
import com.cymezo.iscollector_rfid.data.local.db.AreaFinalizadoEntity
import com.cymezo.iscollector_rfid.data.local.db.InventoryDao
import com.cymezo.iscollector_rfid.data.local.db.InventoryItemDao
import com.cymezo.iscollector_rfid.data.local.db.InventoryItemEntity
import com.cymezo.iscollector_rfid.data.local.db.InventorySectorDao
import com.cymezo.iscollector_rfid.data.local.db.UhfDao
import com.cymezo.iscollector_rfid.data.local.db.UhfSessionEntity
import com.cymezo.iscollector_rfid.data.local.db.UhfTagReadEntity
import com.cymezo.iscollector_rfid.data.model.request.DescriptionsRequest
import com.cymezo.iscollector_rfid.data.remote.RetrofitProvider
import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository
import com.cymezo.iscollector_rfid.data.uhf.UhfReaderManager
import com.cymezo.iscollector_rfid.ui.state.AreaItemUiModel
import com.cymezo.iscollector_rfid.ui.state.ItemScanStatus
import com.cymezo.iscollector_rfid.ui.state.ScanAreaUiState
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * ViewModel for area scanning screen.
 * 
 * Manages individual area RFID scanning, item downloads from API,
 * local database persistence, and sending collections to server.
 * 
 * @property idInventory The inventory ID for this collection session.
 * @property idArea The area ID being scanned.
 * @property areaName Display name of the area.
 */
class ScanAreaViewModel(
    internal val idInventory: Int,
    private val idArea: Int,
    private val areaName: String,
    private val database: AppDatabase,
    internal val deviceInfoProvider: DeviceInfoProvider,
    private val appContext: Context
) : ViewModel() {

    /**
     * Each DAO is taken once from the injected database and reused for the ViewModel's lifetime.
     */
    private val uhfDao: UhfDao = database.uhfDao()
    private val areaDao: AreaFinalizadoDao = database.areaFinalizadoDao()
    private val sectorDao: InventorySectorDao = database.inventorySectorDao()
    internal val itemDao: InventoryItemDao = database.inventoryItemDao()
    private val inventoryDao: InventoryDao = database.inventoryDao()
    /**
     * Used only by downloadItems; sending goes through the repository instead.
     */
    internal val api = RetrofitProvider.apiService
    /**
     * This is the UhfReaderManager object itself, so every instance of this ViewModel shares one
     * reader and one tagFlow.
     */
    internal val reader: UhfReaderManager = UhfReaderManager
    /**
     * Built lazily, so the repository and its SessionDataStore are only created on the first send.
     */
    private val repository by lazy {
        IsCollectorRepository(
            deviceInfoProvider,
            appContext,
            SessionDataStore(appContext),
            database
        )
    }

    /**
     * Every update copies the current value, so each call changes only the fields it names and
     * keeps the rest.
     */
    internal val _uiState = MutableStateFlow(ScanAreaUiState())
    val uiState: StateFlow<ScanAreaUiState> = _uiState.asStateFlow()

    // ─── Cache ────────────────────────────────────────────────────────────────
    private var cachedItems: List<InventoryItemEntity> = emptyList()

    /**
     * Maps EPC to (highest RSSI seen as text, or null; first-read timestamp). Insertion order is
     * kept, so unexpected codes show in emitList in the order they were first read. The collector
     * writes it on Main while the flush copies it on IO, so it is synchronized and copied under
     * its lock.
     */
    internal val scannedMap: MutableMap<String, Pair<String?, Long>> = Collections.synchronizedMap(LinkedHashMap())

    // ─── Sessão UHF atual ─────────────────────────────────────────────────────
    internal var uhfSessionId: Long? = null

    // ─── Collector ────────────────────────────────────────────────────────────
    private var collectorStarted = false

    // ── Jobs de gravação periódica no banco e de atualização da lista na tela
    private var dbFlushJob: Job? = null
    /**
     * Holds the pending debounced list rebuild; each new tag replaces it.
     */
    private var uiFlushJob: Job? = null
    /**
     * The final flush and session close launched by stopScan; executeSend waits for it.
     */
    private var stopJob: Job? = null

    /**
     * Loading starts at construction, so the cache, session id and flags are filled before the
     * screen calls anything else.
     */
    init {
        loadInitialData()
    }

    /**
     * Loads existing data from database on ViewModel initialization.
     * Populates scanned tags map and cached items.
     */
    private fun loadInitialData() {
        // All database reads finish on IO before any state is touched, and the state is then
        // published on Main.
        viewModelScope.launch(Dispatchers.IO) {
            val items      = itemDao.getItems(idInventory)
            val lastSession = uhfDao.getLastSessionByArea(idArea)
            // The comparison with true turns a null result, for example when the area has no
            // session, into false.
            val sentToServer = uhfDao.isLatestSentByArea(idArea) == true
            val persistedFlag = areaDao.get(idArea)
            val sectorRow  = sectorDao.getArea(idArea)
            val inventory  = inventoryDao.getById(idInventory)
            // A sector row with completed "S" makes the area both finalized and transmitted, even
            // when no local flag row exists. The local row can set each flag on its own.
            val isFinalized  = sectorRow?.completed == "S" || persistedFlag?.finalizado == "S"
            val isTransmitted = sectorRow?.completed == "S" || persistedFlag?.trasmitido == "S"

            // ── Carrega tags já gravadas nesta sessão no Map de memória ────────────
            if (lastSession != null) {
                // Restores the last session's tags with their stored rssiMax and firstReadAt.
                // Reopening the screen therefore keeps earlier reads and counts.
                val existingTags = uhfDao.getTagsForSession(lastSession.id)
                existingTags.forEach { tag ->
                    scannedMap[tag.epc] = Pair(tag.rssiMax, tag.firstReadAt)
                }
            }

            // These are set before switching to Main, so the emitList call below already sees the
            // loaded items and session.
            cachedItems   = items
            uhfSessionId  = lastSession?.id

            withContext(Dispatchers.Main) {
                // Publishes the read option, the session id and the flags, ends loading, and
                // renders the initial list with what was read before (emitList).
                restoreInitialState(
                    lastSession     = lastSession,
                    inventoryEntity = inventory,
                    alreadySent     = sentToServer,
                    isFinalized     = isFinalized,
                    isTransmitted   = isTransmitted
                )
            }
        }
    }
    /**
     * Downloads all inventory items from the API page by page and stores them locally.
     */
    fun downloadItems() {
        // Ignores repeat calls while a download is running.
        if (_uiState.value.isDownloading) return
        // The flag is set on the caller's thread before launching, so a second tap sees it at
        // once.
        _uiState.value = _uiState.value.copy(isDownloading = true, downloadProgress = "Iniciando...", errorMessage = null)

        // Runs on Main. Only the device info lookup and each network call move to IO.
        viewModelScope.launch {
            try {
                val deviceInfo = withContext(Dispatchers.IO) {
                    currentDeviceInfo()
                }
                val allItems = ArrayList<InventoryItemEntity>()
                // The offset is the highest sequence gathered so far and is sent as maxsequence.
                var offset = 0
                var pageCount = 0
                // After 500 requests the loop stops with an error, and nothing gathered is saved.
                val MAX_PAGES = 500

                while (allItems.size < Int.MAX_VALUE) {
                    pageCount++
                    if (pageCount > MAX_PAGES) {
                        _uiState.value = _uiState.value.copy(isDownloading = false, errorMessage = "Limite de páginas atingido.")
                        return@launch
                    }

                    // Every page asks for the whole inventory's list (type "INVENTORY", idcheck 0),
                    // not for this ViewModel's area. Only maxsequence changes between pages.
                    val request = DescriptionsRequest(
                        iddevice     = deviceInfo.iddevice,
                        language     = deviceInfo.language,
                        version      = deviceInfo.version,
                        type         = "INVENTORY",
                        idinventory  = idInventory,
                        idcheck      = 0,
                        maxsequence  = offset
                    )

                    val response = withContext(Dispatchers.IO) {
                        fetchDescriptions(request)
                    }

                    // Any non-successful HTTP code ends the download. Earlier pages are dropped,
                    // because nothing is written until the loop ends.
                    if (!response.isSuccessful) {
                        _uiState.value = _uiState.value.copy(
                            isDownloading = false,
                            errorMessage = "Erro HTTP: ${response.code()}"
                        )
                        return@launch
                    }

                    val body = response.body()
                    if (body == null || !body.isSuccess) {
                        _uiState.value = _uiState.value.copy(
                            isDownloading = false,
                            errorMessage = body?.message ?: "Resposta inválida"
                        )
                        return@launch
                    }

                    val total = body.total
                    // An empty page ends the loop normally, and the items gathered so far are
                    // saved.
                    if (body.products.isEmpty()) break

                    // A missing code becomes an empty string, so such items can only match an EPC
                    // equal to that value.
                    val batch = body.products.mapIndexed { i, dto ->
                        InventoryItemEntity(
                            idInventory = idInventory,
                            sequence    = dto.sequence ?: (allItems.size + i + 1),
                            code        = dto.code ?: "",
                            description = dto.description,
                            extraInfo1  = dto.extraInfo1,
                            extraInfo2  = dto.extraInfo2,
                            reqData     = dto.reqData,
                            qtyCompare  = dto.qtyCompare
                        )
                    }
                    allItems.addAll(batch)

                    val currentTotal = allItems.size
                    _uiState.value = _uiState.value.copy(
                        downloadProgress = "$currentTotal / $total itens"
                    )

                    // Stops when the server says not to continue or the count reaches total. For
                    // example, with total 450 in sequences 1..450 and pages of 200, the requests use
                    // maxsequence 0, 200 and 400, and the loop ends at 450.
                    if (!body.shouldContinue || allItems.size >= total) break
                    offset = allItems.maxOf { it.sequence }
                }

                // All pages replace the stored items in one go after the loop, so an error partway
                // through leaves the table untouched.
                withContext(Dispatchers.IO) {
                    replaceItems(allItems)
                }
                // The cache is only replaced after the insert returns without throwing.
                cachedItems = allItems

                _uiState.value = _uiState.value.copy(
                    isDownloading    = false,
                    downloadProgress = null,
                )

                // Recomputes FOUND and PENDING against the new items, using reads already in the
                // map.
                emitList()

            } catch (e: Exception) {
                // Any exception lands here and ends the download, including one thrown inside the
                // IO blocks or the insert.
                _uiState.value = _uiState.value.copy(
                    isDownloading = false,
                    errorMessage = e.message ?: "Erro desconhecido"
                )
            }
        }
    }


    // ─── Inicializa leitor ────────────────────────────────────────────────────
    /**
     * Initializes RFID reader hardware.
     * Checks device compatibility before initialization.
     * 
     * @param context Context for reader initialization
     */
    fun initialize(context: Context) {
        // Checked on every call. An unsupported device skips both the collector and the hardware
        // initialization.
        val compat = DeviceCompatibility.getInfo()
        _uiState.value = _uiState.value.copy(isCompatibleDevice = compat.isRfidSupported)
        if (!compat.isRfidSupported) return

        // Ensures only one collector runs even if initialize is called again; a second collector
        // would handle every read twice.
        if (!collectorStarted) {
            collectorStarted = true
            viewModelScope.launch {
                // Collects on Main for as long as viewModelScope lives, and is not tied to
                // isScanning.
                reader.tagFlow.collect { tagRead ->
                    val alreadyScanned = tagRead.epc in scannedMap
                    // Every read counts, a repeat of a known tag included.
                    _uiState.value = _uiState.value.copy(totalReads = _uiState.value.totalReads + 1)
                    val now = System.currentTimeMillis()

                    if (!alreadyScanned) {
                        // ── Caminho rápido: nova tag → atualiza a lista visível ──
                        scannedMap[tagRead.epc] = Pair(tagRead.rssi, now)
                        scheduleUiFlush()
                    } else {
                        // ── Tag já vista: atualiza RSSI silenciosamente ──
                        val current         = scannedMap[tagRead.epc]
                        val existingRssi    = current?.first
                        // The first-read time is kept, and only the RSSI may change.
                        val existingTime    = current?.second ?: now
                        // For example, a stored "-60" and a new "-55" parse to -60 and -55, so
                        // "-55" is kept as the higher value.
                        val newRssi = maxRssi(existingRssi, tagRead.rssi)
                        scannedMap[tagRead.epc] = Pair(newRssi, existingTime)
                        // Não chama scheduleUiFlush() — RSSI não afeta a lista visível
                    }
                }
            }
        }

        viewModelScope.launch {
            // Hardware setup runs on IO on every call, even when the collector already exists.
            withContext(Dispatchers.IO) { initializeReader(context) }
        }
    }

    /**
     * Starts RFID inventory scanning.
     * Creates or reopens UHF session in database and begins periodic flush.
     */
    fun startScan() {
        // A transmitted area cannot be scanned again.
        if (_uiState.value.isTransmitted) return

        viewModelScope.launch(Dispatchers.IO) {

            // The existing session is reopened when one is known and the last one is not marked
            // sent. Otherwise a new session row is inserted.
            val reopeningSession = uhfSessionId != null && !_uiState.value.sentToServer

            val sessionId = if (reopeningSession) {
                uhfDao.reopenSession(uhfSessionId!!)
                // Keeping the same id keeps earlier flushed tags attached to this session.
                uhfSessionId!!
            } else {
                uhfDao.insertSession(
                    UhfSessionEntity(
                        startedAt     = System.currentTimeMillis(),
                        name          = areaName.ifBlank { "Área #$idArea" },
                        type          = "INVENTORY",
                        idInventory   = idInventory,
                        idArea        = idArea
                    )
                )
            }
            // The id is stored before the flush loop starts, so stopScan and executeSend use the
            // same session.
            uhfSessionId = sessionId

            withContext(Dispatchers.Main) {
                // Publishes the session id; a new session starts its read count at 0.
                applyScanStart(resume = reopeningSession)
                _uiState.value = _uiState.value.copy(errorMessage = null)
            }

            // The reader starts only after the session exists, and then the periodic flush begins
            // for that id.
            reader.startInventory()
            startDbFlushLoop(uhfSessionId!!)
        }
    }

    /**
     * Stops inventory scanning, flushes scan data to database and closes the session.
     * Persists all read tags from memory map.
     */
    fun stopScan() {
        // The flag flips immediately on the caller's thread, before the final write below.
        _uiState.value = _uiState.value.copy(isScanning = false)

        // Cancels the periodic flush and any pending rebuild, so the flushToDb below is the last
        // write for this run and emitList replaces the rebuild.
        dbFlushJob?.cancel()
        uiFlushJob?.cancel()

        reader.stopInventoryAsync()

        // When no session was ever created, nothing is written or closed.
        uhfSessionId?.let { sessionId ->
            stopJob = viewModelScope.launch(Dispatchers.IO) {
                // ── Descarrega o Map para o banco e fecha a sessão ──────────────────
                flushToDb(sessionId)
                // The session is closed only after the final flush, so its end time follows the
                // last tag write.
                uhfDao.closeSession(sessionId, System.currentTimeMillis())

                withContext(Dispatchers.Main) {
                    emitList()
                }
            }
        }
    }

    /**
     * Confirms restart by deleting all area data and resetting state.
     * Clears database, session data, and UI state.
     */
    fun confirmRestart() {
        // Closes the dialog before the deletion starts.
        _uiState.value = _uiState.value.copy(showRestartConfirm = false)

        viewModelScope.launch(Dispatchers.IO) {
            // Apaga tudo da área no banco
            uhfDao.deleteSessionsByArea(idArea)
            areaDao.delete(idArea)

            // Zera ViewModel
            scannedMap.clear()
            // With no session id, the next startScan inserts a new session.
            uhfSessionId  = null

            withContext(Dispatchers.Main) {
                // Clears the read count, the session id and the sent and finalized flags, and
                // re-emits the list without reads.
                resetScan()
                _uiState.value = _uiState.value.copy(errorMessage = null)
            }
        }
    }

    /** Sends the area; if it is not finalized yet, asks for confirmation first. */
    fun requestSend() {
        // Transmitted areas ignore the request.
        if (_uiState.value.isTransmitted) return
        if (!_uiState.value.isFinalized) {
            // Finalization and the send then go through confirmSendWithFinalize.
            _uiState.value = _uiState.value.copy(showSendConfirm = true)
        } else {
            executeSend()
        }
    }

    /** Action for confirm: finalizes the area and sends it. */
    fun confirmSendWithFinalize() {
        // The dialog is still closed even when there is nothing left to send.
        if (_uiState.value.isTransmitted) {
            _uiState.value = _uiState.value.copy(showSendConfirm = false)
            return
        }
        _uiState.value = _uiState.value.copy(showSendConfirm = false)

        // marca como finalizado primeiro
        viewModelScope.launch(Dispatchers.IO) {
            // Writes the area as finalized "S" and transmitted "N", the same row confirmFinalize
            // writes.
            areaDao.upsert(
                AreaFinalizadoEntity(
                    idArea        = idArea,
                    finalizado    = "S",
                    trasmitido = "N"
                )
            )
            withContext(Dispatchers.Main) {
                markFinalizedBeforeSend()
            }
        }
        // Starts at once on its own coroutine without waiting for the upsert. Its checks look only
        // at isSending, isScanning and isTransmitted.
        executeSend()
    }

    fun dismissSendConfirm() {
        _uiState.value = _uiState.value.copy(showSendConfirm = false)
    }

    // ── Finalize Area ────────────────────────────────────────────────────────
    fun finalizeArea() {
        // Finalizing is offered only once, and never after transmission.
        if (_uiState.value.isFinalized || _uiState.value.isTransmitted) return
        _uiState.value = _uiState.value.copy(showFinalizeConfirm = true)
    }

    fun confirmFinalize() {
        _uiState.value = _uiState.value.copy(showFinalizeConfirm = false)
        // The row is upserted, so repeated confirmations keep a single row per area.
        viewModelScope.launch(Dispatchers.IO) {
            areaDao.upsert(
                AreaFinalizadoEntity(
                    idArea     = idArea,
                    finalizado = "S",
                    trasmitido = "N"
                )
            )
            withContext(Dispatchers.Main) {
                markFinalized()
            }
        }
    }

    fun dismissFinalizeConfirm() {
        _uiState.value = _uiState.value.copy(showFinalizeConfirm = false)
    }
    // ─── API: send collections in list inventory to server ───────────────────────────────────────────────
    /**
     * Sends collected tags to server via API.
     * Builds inventory message payload and calls API endpoint.
     * Marks area as transmitted on success.
     */
    private fun executeSend() {
        // Refuses while a send is running or the reader is active, so stopScan must come first.
        if (_uiState.value.isSending || _uiState.value.isScanning) return
        if (_uiState.value.isTransmitted) return

        // isSending is set before launching so a double tap cannot start two sends.
        _uiState.value = _uiState.value.copy(isSending = true, errorMessage = null)

        viewModelScope.launch(Dispatchers.IO) {
            // A send right after stopScan waits for its final flush and session close.
            stopJob?.join()
            // Falls back to the area's last stored session when the in-memory id is still null.
            val sessionId = uhfSessionId ?: uhfDao.getLastSessionByArea(idArea)?.id

            if (sessionId == null) {
                _uiState.value = _uiState.value.copy(
                    isSending = false,
                    errorMessage = "Nenhuma sessão encontrada. Realize uma coleta primeiro."
                )
                return@launch
            }

            // Tags come from the database, not from scannedMap, so only reads already flushed are
            // sent; stopScan's final flush has run by now.
            val tags = uhfDao.getTagsForSession(sessionId)

            if (tags.isEmpty()) {
                _uiState.value = _uiState.value.copy(
                    isSending = false,
                    errorMessage = "Nenhuma tag registrada nesta sessão."
                )
                return@launch
            }

            // ── Filtra tags: remove códigos que NÃO existem no inventário (unexpected) ──
            val validCodes = cachedItems.map { it.code }.toSet()
            val tagsToSend = if (_uiState.value.discardUnexpected) {
                // descarta os lidos que estão fora do inventário
                tags.filter { it.epc in validCodes }
            } else {
                // manda todos os lidos, inclusive os fora do inventário
                tags
            }

            if (tagsToSend.isEmpty()) {
                _uiState.value = _uiState.value.copy(
                    isSending = false,
                    errorMessage = "Nenhum código válido para enviar " +
                            "(todos os códigos lidos são inesperados)."
                )
                return@launch
            }

            // The dates come from the area's last stored session and are formatted in UTC. Without
            // a session the start is now, and an unclosed session ends now.
            val session   = uhfDao.getLastSessionByArea(idArea)
            val startDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }
                .format(if (session != null) Date(session.startedAt) else Date())
            val endDate   = session?.endedAt?.let {
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .apply { timeZone = TimeZone.getTimeZone("UTC") }
                    .format(Date(it))
            } ?: SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }
                .format(Date())
            // The fallback label names both the area and the inventory ids.
            val collectionName = areaName.ifBlank { "Área #$idArea — Inv #$idInventory" }

            val result = repository.sendCollectionArea(
                sessionId      = sessionId,
                collectname    = collectionName,
                starteddate    = startDate,
                completeddate  = endDate,
                idInventory    = idInventory,
                idArea         = idArea,
                tags           = tagsToSend
            )

            // On success three writes follow: the session is marked sent, the area row gets
            // "S"/"S", and the sector gets completed "S". That last write makes a later load treat
            // the area as finalized and transmitted.
            result.fold(
                onSuccess = {
                    uhfDao.updateSentToServer(sessionId, true)
                    areaDao.upsert(AreaFinalizadoEntity(idArea = idArea, finalizado = "S", trasmitido = "S"))
                    sectorDao.updateAreaCompleted(idArea, "S")
                    _uiState.value = _uiState.value.copy(
                        isSending           = false,
                        sentToServer        = true,
                        isFinalized         = true,
                        isTransmitted       = true
                    )
                },
                onFailure = { error ->
                    _uiState.value = _uiState.value.copy(
                        isSending = false,
                        errorMessage = error.message
                    )
                }
            )
        }
    }

    fun showRestartConfirm() {
        if (_uiState.value.isTransmitted) return
        _uiState.value = _uiState.value.copy(showRestartConfirm = true)
    }

    fun dismissRestartConfirm() {
        _uiState.value = _uiState.value.copy(showRestartConfirm = false)
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    fun toggleShowOnlyScanned() {
        _uiState.value = _uiState.value.copy(showOnlyScanned = !_uiState.value.showOnlyScanned)
    }

    /** Mescla a lista do cache com os códigos lidos via RFID e atualiza os contadores. */
    internal fun emitList() {
        // The key set keeps first-read order, which fixes the order of the unexpected rows.
        val scannedEpcs   = synchronized(scannedMap) { scannedMap.keys.toSet() }
        val cachedCodes   = cachedItems.map { it.code }.toSet()
        val discardUnexpected = _uiState.value.discardUnexpected

        // Each cached item appears once, FOUND when its code equals a read EPC. For example, with
        // items A, B and C and reads B and X: A and C are pending, B is found, and X is added as
        // unexpected unless discarded, giving totalFound 1 and totalUnexpected 1 out of 3.
        val uiItems = cachedItems.map { item ->
            AreaItemUiModel(
                entity = item,
                epc    = item.code,
                status = if (item.code in scannedEpcs) ItemScanStatus.FOUND
                else ItemScanStatus.PENDING
            )
        } + if (!discardUnexpected) {
            // inclui códigos lidos que não existem no inventário
            scannedEpcs
                .filter { it !in cachedCodes }
                .map { epc ->
                    AreaItemUiModel(
                        entity = null,
                        epc    = epc,
                        status = ItemScanStatus.UNEXPECTED
                    )
                }
        } else {
            // exclui os inesperados
            emptyList()
        }

        // Counts come from the built list, so totalUnexpected is 0 whenever discardUnexpected is
        // on.
        val scannedCount    = uiItems.count { it.status == ItemScanStatus.FOUND }
        val unexpectedCount = uiItems.count { it.status == ItemScanStatus.UNEXPECTED }

        _uiState.value = _uiState.value.copy(
            items           = uiItems,
            totalFound      = scannedCount,
            totalExpected   = cachedItems.size,
            totalUnexpected = unexpectedCount
        )
    }

    /** Debounce: agrupa várias leituras novas em uma única atualização da lista
     * a cada UI_DEBOUNCE_MS.
     */
    internal fun scheduleUiFlush() {
        // Each new tag cancels the pending rebuild and restarts the wait, so a burst of new tags
        // gives one rebuild 100 ms after the last of them.
        uiFlushJob?.cancel()
        uiFlushJob = viewModelScope.launch {
            delay(UI_DEBOUNCE_MS)
            emitList()
        }
    }

    // ─── Descarrega scannedMap para o Room a cada DB_FLUSH_INTERVAL_MS ────────
    /** Mantém um único loop ativo que grava o scannedMap no banco
     * a cada DB_FLUSH_INTERVAL_MS enquanto o job estiver ativo.
     */
    private fun startDbFlushLoop(sessionId: Long) {
        // Cancelling the previous loop keeps a single flush loop running.
        dbFlushJob?.cancel()
        dbFlushJob = viewModelScope.launch(Dispatchers.IO) {
            // The first write happens two seconds after scanning starts, and the loop ends when
            // stopScan cancels it.
            while (isActive) {
                delay(DB_FLUSH_INTERVAL_MS)
                flushToDb(sessionId)
            }
        }
    }

    /**
     * Grava o scannedMap no banco.
     * - Inserir: EPCs já existentes na sessão são ignorados.
     * - Atualizar: grava o RSSI máximo de cada EPC que tem RSSI.
     */
    private suspend fun flushToDb(sessionId: Long) {
        // Nothing is written while no tag has been read.
        if (scannedMap.isEmpty()) return

        // Works on a copy, so the insert and the RSSI pass see the same entries.
        val snapshot = synchronized(scannedMap) { scannedMap.toMap() }

        // Existing rows of the session are left alone, which keeps their stored first-read time.
        uhfDao.insertTagsIgnore(
            snapshot.map { (epc, data) ->
                UhfTagReadEntity(
                    sessionId    = sessionId,
                    epc          = epc,
                    rssiMax      = data.first,
                    firstReadAt  = data.second
                )
            }
        )

        // A second pass sends each known RSSI to updateRssiMax. Entries whose RSSI is null are
        // skipped.
        snapshot.forEach { (epc, data) ->
            data.first?.let { rssi ->
                uhfDao.updateRssiMax(sessionId, epc, rssi)
            }
        }
    }

    /**
     * Returns the other value when one is null. Otherwise it keeps only digits and minus signs and
     * compares as integers, so "-62dBm" becomes -62. When either value cannot be parsed, b wins.
     */
    internal fun maxRssi(a: String?, b: String?): String? {
        if (a == null) return b
        if (b == null) return a
        return try {
            val ai = a.filter { c -> c.isDigit() || c == '-' }.toInt()
            val bi = b.filter { c -> c.isDigit() || c == '-' }.toInt()
            if (bi > ai) b else a
        } catch (_: NumberFormatException) { b }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the shared reader only when a scan is still running.
        if (_uiState.value.isScanning) reader.stopInventoryAsync()
        // dbFlushJob é cancelado automaticamente pelo viewModelScope.
    }

    companion object {
        /**
         * Sets the database flush period used by startDbFlushLoop and the list debounce used by
         * scheduleUiFlush.
         */
        private const val DB_FLUSH_INTERVAL_MS = 2_000L
        private const val UI_DEBOUNCE_MS       = 100L
        private const val DOWNLOAD_BLOCK_SIZE  = 200
    }
}

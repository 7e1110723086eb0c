/*
 * Runs the counting screen for one check count. It loads the expected items and any earlier UHF
 * session from the local database, and it can download the item list from the API page by page.
 * RFID reads from the shared reader are merged into an in-memory map of EPC to strongest RSSI and
 * first-read time. initialize must start the collector before reads arrive. startScan opens or
 * resumes a session and starts inventory plus a periodic database flush; stopScan flushes one last
 * time and closes the session. emitList rebuilds the visible list from items and reads, and
 * sendSession posts the stored tags and marks the session as sent.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cymezo.iscollector_rfid.data.device.DeviceCompatibility
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.SessionDataStore
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.local.db.CheckItemEntity
import com.cymezo.iscollector_rfid.data.local.db.UhfSessionEntity
import com.cymezo.iscollector_rfid.data.local.db.UhfTagReadEntity
import com.cymezo.iscollector_rfid.data.model.request.DescriptionsRequest
import com.cymezo.iscollector_rfid.data.remote.RetrofitProvider
import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository
import com.cymezo.iscollector_rfid.data.uhf.UhfReaderManager
import com.cymezo.iscollector_rfid.ui.state.CountingItemUiModel
import com.cymezo.iscollector_rfid.ui.state.ItemScanStatus
import com.cymezo.iscollector_rfid.ui.state.ScanCountingUiState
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
 * idCheckCounting scopes every query, session, download request and send made by this view model.
 */
class ScanCountingViewModel(
    internal val idCheckCounting: Int,
    private val database: AppDatabase,
    internal val deviceInfoProvider: DeviceInfoProvider,
    private val context: Context,
) : ViewModel() {

    internal val dao = database.checkCountingDao()
    private val uhfDao = database.uhfDao()
    private val checkDao = database.checkDao()
    /**
     * UhfReaderManager is referenced without construction, so every caller shares the same reader,
     * tag flow and inventory state.
     */
    internal val reader = UhfReaderManager

    internal val api = RetrofitProvider.apiService

    /**
     * Lazy, so the repository and its SessionDataStore are only built when sendSession first uses
     * them.
     */
    private val repository by lazy {
        IsCollectorRepository(
            deviceInfoProvider = deviceInfoProvider,
            context = context,
            sessionDataStore = SessionDataStore(context),
            database = database,
        )
    }

    /**
     * Every action replaces the whole immutable state with copy, so later copies keep fields set
     * by earlier ones.
     */
    internal val _uiState = MutableStateFlow(ScanCountingUiState())
    val uiState: StateFlow<ScanCountingUiState> = _uiState.asStateFlow()

    /**
     * uiFlushJob holds the pending debounced redraw and dbFlushJob the periodic flush loop;
     * stopScan cancels both.
     */
    private var uiFlushJob: Job? = null
    private var dbFlushJob: Job? = null
    /**
     * The final flush and session close launched by stopScan; sendSession waits for it.
     */
    private var stopJob: Job? = null

    /**
     * Expected items for this count, replaced on load and after a full download; emitList and
     * sendSession compare read EPCs against their code fields.
     */
    private var cachedItems: List<CheckItemEntity> = emptyList()

    // EPC normalizado → Pair(rssiMax, firstReadAt). Written on Main and copied by the flush on IO,
    // so it is synchronized and copied under its lock.
    internal val scannedMap: MutableMap<String, Pair<String?, Long>> = Collections.synchronizedMap(LinkedHashMap())

    /**
     * Ensures the tagFlow collector is launched once, even when initialize is called again.
     */
    private var collectorStarted = false
    /**
     * Null until a session is loaded or created; confirmRestart sets it back to null so the next
     * startScan creates a new session.
     */
    private var currentUhfSessionId: Long? = null

    init {
        loadInitialData()
    }

    private fun loadInitialData() {
        // The earlier session's reads are restored into scannedMap before the state is published,
        // so the first emitList already marks those items as found.
        viewModelScope.launch(Dispatchers.IO) {
            val check     = checkDao.getById(idCheckCounting)
            val items     = dao.getItems(idCheckCounting)
            val lastSess  = uhfDao.getLastSessionByCheck(idCheckCounting)
            // A null result, meaning no session exists, is turned into false.
            val sentStatus = uhfDao.isLatestSentByCheck(idCheckCounting) == true

            // Restaura tags da sessão existente em memória
            if (lastSess != null) {
                uhfDao.getTagsForSession(lastSess.id).forEach { tag ->
                    scannedMap[tag.epc] = Pair(tag.rssiMax, tag.firstReadAt)
                }
            }

            cachedItems      = items
            currentUhfSessionId = lastSess?.id

            // State updates and list building move to the main thread.
            withContext(Dispatchers.Main) {
                restoreCountingState(this@ScanCountingViewModel, check, lastSess, sentStatus)
            }
        }
    }

    // ------------------------------------------------------------------ //
    // Download de itens via API
    // ------------------------------------------------------------------ //

    fun downloadItems() {
        // Ignores repeat taps while a download is running.
        if (_uiState.value.isDownloading) return
        _uiState.value = _uiState.value.copy(isDownloading = true, downloadProgress = "Iniciando...", errorMessage = null)
        viewModelScope.launch {
            try {
                val device = withContext(Dispatchers.IO) { countingDeviceInfo(this@ScanCountingViewModel) }
                val allItems = mutableListOf<CheckItemEntity>()
                var currentPagination = 0
                var page = 0
                // Caps the loop at 500 requests.
                val maxPages = 500

                while (true) {
                    // page counts requests; it passes maxPages only when 500 pages arrived without
                    // a stop condition, which the check after the loop detects.
                    if (++page > maxPages) break

                    val request = DescriptionsRequest(
                        iddevice            = device.iddevice,
                        language            = device.language,
                        version             = device.version,
                        type                = "CHECK",
                        idcheck             = idCheckCounting,
                        maxsequence         = currentPagination,
                    )

                    val response = withContext(Dispatchers.IO) { fetchCheckDescriptions(this@ScanCountingViewModel, request) }
                    if (!response.isSuccessful) {
                        _uiState.value = _uiState.value.copy(
                            isDownloading  = false,
                            errorMessage   = "Erro HTTP: ${response.code()}",
                        )
                        return@launch
                    }

                    val body = response.body()
                    if (body == null || !body.isSuccess) {
                        _uiState.value = _uiState.value.copy(
                            isDownloading  = false,
                            errorMessage   = body?.message ?: "Resposta inválida",
                        )
                        return@launch
                    }

                    val totalFromApi = body.total
                    val products = body.products
                    // An empty page ends the download, keeping what was already collected.
                    if (products.isEmpty()) break

                    // Each DTO becomes an entity for this count; a missing code becomes an empty
                    // string.
                    allItems.addAll(products.map { dto ->
                        CheckItemEntity(
                            idCheckCounting    = idCheckCounting,
                            sequence           = dto.sequence ?: (allItems.size + 1),
                            code               = dto.code ?: "",
                            description        = dto.description,
                            extraInfo1         = dto.extraInfo1,
                            extraInfo2         = dto.extraInfo2,
                            reqData            = dto.reqData,
                            qtyCompare         = dto.qtyCompare,
                        )
                    })

                    val currentTotal = allItems.size
                    _uiState.value = _uiState.value.copy(downloadProgress = "$currentTotal / $totalFromApi itens")

                    // Stops when the server says not to continue or the total is reached. Example:
                    // a total of 450 in pages of 200 gives offsets 0, 200 and 400, and the third
                    // page brings the size to 450, so the loop ends.
                    if (!body.shouldContinue || allItems.size >= totalFromApi) break
                    // O número de itens já carregados é o próximo offset
                    currentPagination = currentTotal
                }

                // When the page cap is hit, nothing is saved and an error is shown.
                if (page > maxPages) {
                    _uiState.value = _uiState.value.copy(isDownloading = false, errorMessage = "Limite de páginas atingido.")
                    return@launch
                }

                // Items are persisted only after every page succeeded. Any early return or
                // exception leaves the stored list unchanged.
                withContext(Dispatchers.IO) { replaceCheckItems(this@ScanCountingViewModel, allItems) }
                cachedItems = allItems

                _uiState.value = _uiState.value.copy(
                    isDownloading  = false,
                    downloadProgress = null,
                )
                emitList()

            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isDownloading  = false,
                    errorMessage   = e.message ?: "Erro desconhecido",
                )
            }
        }
    }

    /**
     * Inicializa o leitor UHF e inicia o coletor de tags.
     * O collector é iniciado separadamente e de forma não-bloqueante.
     */
    fun initialize(context: Context) {
        // The support flag is published before returning, so the screen can react to unsupported
        // devices.
        val isSupported = DeviceCompatibility.getInfo().isRfidSupported
        _uiState.value = _uiState.value.copy(isCompatibleDevice = isSupported)
        if (!isSupported) return
        // O coletor de tags é uma corrotina de longa duração — dispara em viewModelScope sem bloquear
        if (!collectorStarted) {
            collectorStarted = true
            viewModelScope.launch {
                // Each read while scanning keeps the first time its EPC was seen and the stronger
                // RSSI via maxRssi, counts towards totalReads, then reschedules a debounced redraw.
                reader.tagFlow.collect(ScanCountingReadCollector(this@ScanCountingViewModel))
            }
        }
        // A inicialização do leitor roda em Dispatchers.IO, sem condicionar a UI
        viewModelScope.launch {
            // The reader is initialised on every call, unlike the collector.
            withContext(Dispatchers.IO) { initializeCountingReader(this@ScanCountingViewModel, context) }
        }
    }

    fun startScan() {
        viewModelScope.launch(Dispatchers.IO) {
            // null → nova sessão | não-null → continua sem apagar dados
            val resumeId = currentUhfSessionId?.takeIf { !_uiState.value.sentToServer }
            val sessionId = if (resumeId == null) {
                uhfDao.insertSession(
                    UhfSessionEntity(
                        startedAt         = System.currentTimeMillis(),
                        name              = _uiState.value.checkDescription.ifBlank { null },
                        type              = "CHECK",
                        idCheckCounting   = idCheckCounting,
                    )
                )
            } else {
                // Reopening keeps the stored tag rows, and scannedMap still holds the earlier
                // reads.
                uhfDao.reopenSession(resumeId)
                resumeId
            }
            currentUhfSessionId = sessionId
            withContext(Dispatchers.Main) {
                // Either way the session is published and the sent flag cleared, so the next start
                // resumes this session instead of opening another one.
                if (resumeId != null) {
                    applyCountingScanStart(this@ScanCountingViewModel, true, sessionId)
                } else {
                    // A new session starts from an empty map with zeroed counters, so reads from
                    // the old session are not counted again.
                    scannedMap.clear()
                    applyCountingScanStart(this@ScanCountingViewModel, false, sessionId)
                    emitList()
                }
            }
            reader.startInventory()
            // The flush loop starts after inventory. Reads taken before its first tick stay in the
            // map and are written then.
            startDbFlushLoop(sessionId)
        }
    }

    fun stopScan() {
        // The jobs are cancelled here; the final flush below writes whatever the loop had not yet
        // written.
        _uiState.value = _uiState.value.copy(isScanning = false)
        dbFlushJob?.cancel()
        uiFlushJob?.cancel()
        reader.stopInventoryAsync()
        val sessId = currentUhfSessionId ?: return
        stopJob = viewModelScope.launch(Dispatchers.IO) {
            // The end time is taken before flushing, so it reflects the stop and not the write
            // time.
            val now = System.currentTimeMillis()
            flushToDb(sessId)
            uhfDao.closeSession(sessId, now)
            withContext(Dispatchers.Main) { emitFinalList(this@ScanCountingViewModel) }
        }
    }

    fun confirmRestart() {
        _uiState.value = _uiState.value.copy(showRestartConfirm = false)
        viewModelScope.launch(Dispatchers.IO) {
            // Deletes every session for this count, clears their reads from memory and drops the
            // session id, so the next scan starts fresh.
            uhfDao.deleteSessionsByCheckCounting(idCheckCounting)
            scannedMap.clear()
            currentUhfSessionId = null
            withContext(Dispatchers.Main) { resetCountingScan(this@ScanCountingViewModel) }
        }
    }

    fun sendSession() {
        // Sending is refused while scanning. Tags are read from the database, which holds only
        // what the last flush wrote, stopScan's final one included.
        if (_uiState.value.isSending || _uiState.value.isScanning) return
        _uiState.value = _uiState.value.copy(isSending = true, errorMessage = null)
        viewModelScope.launch(Dispatchers.IO) {
            stopJob?.join()
            // Falls back to the latest stored session when none is active in this view model.
            val sessionId = currentUhfSessionId ?: uhfDao.getLastSessionByCheck(idCheckCounting)?.id
            if (sessionId == null) {
                _uiState.value = _uiState.value.copy(isSending = false, errorMessage = "Nenhuma sessão encontrada.")
                return@launch
            }
            val tags = uhfDao.getTagsForSession(sessionId)
            if (tags.isEmpty()) {
                _uiState.value = _uiState.value.copy(isSending = false, errorMessage = "Nenhuma tag registrada.")
                return@launch
            }
            val expectedCodes = cachedItems.map { it.code }.toSet()
            // When discardUnexpected is set, only tags whose EPC equals an expected item code are
            // sent.
            val tagsToSend = if (_uiState.value.discardUnexpected) tags.filter { it.epc in expectedCodes } else tags
            if (tagsToSend.isEmpty()) {
                _uiState.value = _uiState.value.copy(isSending = false, errorMessage = "Nenhum código válido para enviar (todos os códigos lidos são inesperados).")
                return@launch
            }
            val session   = uhfDao.getLastSessionByCheck(idCheckCounting)
            // Times are formatted as UTC wall-clock text. For example, a session started at epoch
            // millisecond 0 becomes 1970-01-01 00:00:00.
            val utcFormat  = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            val fromDate  = utcFormat.format(session?.let { Date(it.startedAt) } ?: Date())
            // While the session has no end time, the current time is used.
            val toDate    = session?.endedAt?.let { utcFormat.format(Date(it)) } ?: utcFormat.format(Date())
            // Falls back to a name built from the count id when the description is blank.
            val descricao = _uiState.value.checkDescription.ifBlank { "Conf #$idCheckCounting" }

            // On success, both the database and the state are marked as sent. This hides the
            // restart option, and the next startScan opens a new session.
            repository.sendCollection(
                sessionId      = sessionId,
                collectname    = descricao,
                starteddate    = fromDate,
                completeddate  = toDate,
                idCheckCounting = idCheckCounting,
                tags           = tagsToSend,
            ).fold(
                onSuccess = {
                    uhfDao.updateSentToServer(sessionId, true)
                    _uiState.value = _uiState.value.copy(isSending = false, sentToServer = true)
                },
                onFailure = { error ->
                    _uiState.value = _uiState.value.copy(isSending = false, errorMessage = error.message)
                },
            )
        }
    }

    fun showRestartConfirm() {
        // A count already sent cannot be restarted from the screen.
        if (_uiState.value.sentToServer) return
        _uiState.value = _uiState.value.copy(showRestartConfirm = true)
    }
    fun dismissRestartConfirm() {
        _uiState.value = _uiState.value.copy(showRestartConfirm = false)
    }
    fun clearError() { _uiState.value = _uiState.value.copy(errorMessage = null) }
    fun toggleShowOnlyScanned() {
        _uiState.value = _uiState.value.copy(showOnlyScanned = !_uiState.value.showOnlyScanned)
    }

    // ------------------------------------------------------------------ //
    // Helpers internos
    // ------------------------------------------------------------------ //

    internal fun emitList() {
        // An item is FOUND when its code equals a read EPC. Example: items A and B with reads A
        // and X give A FOUND, B PENDING and X appended as UNEXPECTED, unless discard is set;
        // totalFound is 1 and totalUnexpected is 1.
        val scannedCodes            = synchronized(scannedMap) { scannedMap.keys.toSet() }
        val expectedCodes           = cachedItems.map { it.code }.toSet()
        val discard                 = _uiState.value.discardUnexpected

        val list = cachedItems.map { entity ->
            CountingItemUiModel(
                entity = entity,
                epc    = entity.code,
                status = if (entity.code in scannedCodes) ItemScanStatus.FOUND else ItemScanStatus.PENDING,
            )
        }.toMutableList()

        if (!discard) {
            scannedCodes.filter { it !in expectedCodes }.forEach { code ->
                list.add(CountingItemUiModel(entity = null, epc = code, status = ItemScanStatus.UNEXPECTED))
            }
        }

        val foundCount      = list.count { it.status == ItemScanStatus.FOUND }
        // With discard set, no UNEXPECTED rows were added, so the count is forced to 0.
        val unexpectedCount = if (discard) 0 else list.count { it.status == ItemScanStatus.UNEXPECTED }
        _uiState.value = _uiState.value.copy(
            items           = list,
            totalExpected   = cachedItems.size,
            totalFound      = foundCount,
            totalUnexpected = unexpectedCount,
        )
    }

    internal fun scheduleUiFlush() {
        // Each read cancels the pending redraw, so the list is rebuilt only once reads pause for
        // 100 ms. A burst of reads 30 ms apart yields a single emit after the last one.
        uiFlushJob?.cancel()
        uiFlushJob = viewModelScope.launch {
            delay(UI_DEBOUNCE_MS)
            emitList()
        }
    }

    private fun startDbFlushLoop(sessionId: Long) {
        dbFlushJob?.cancel()
        // Writes the map to the database every 2 seconds until cancelled by stopScan or by a new
        // loop.
        dbFlushJob = viewModelScope.launch(Dispatchers.IO) {
            while (isActive) {
                delay(DB_FLUSH_INTERVAL_MS)
                flushToDb(sessionId)
            }
        }
    }

    /**
     * Grava tags novas usando INSERT OR IGNORE.
     * Em seguida atualiza o rssi_max das tags que tiveram leituras (valor máximo acumulado em memória).
     */
    private suspend fun flushToDb(sessionId: Long) {
        if (scannedMap.isEmpty()) return
        // Works on a copy, so reads arriving during the writes go into the live map and are
        // written on the next flush.
        val snapshot = synchronized(scannedMap) { scannedMap.toMap() }
        // Insert-or-ignore leaves rows that already exist untouched, and the loop below raises
        // their stored RSSI to the in-memory maximum.
        uhfDao.insertTagsIgnore(snapshot.map { (epc, meta) ->
            UhfTagReadEntity(sessionId = sessionId, epc = epc, rssiMax = meta.first, firstReadAt = meta.second)
        })
        snapshot.forEach { (epc, meta) ->
            meta.first?.let { rssiMax -> uhfDao.updateRssiMax(sessionId, epc, rssiMax) }
        }
    }

    /**
     * Retorna o maior RSSI entre o valor armazenado e o novo; se algum não for numérico, retorna o novo.
     */
    internal fun maxRssi(stored: String?, new: String?): String? {
        // Either side being null returns the other one.
        if (stored == null) return new
        if (new   == null) return stored
        return try {
            // Only digits and minus signs are kept before parsing. Example: stored "-60" and new
            // "-55dBm" parse to -60 and -55, so the new value wins; text with no digits fails to
            // parse and returns new.
            val newVal = new.filter   { it.isDigit() || it == '-' }.toInt()
            val oldVal = stored.filter { it.isDigit() || it == '-' }.toInt()
            if (newVal > oldVal) new else stored
        } catch (_: NumberFormatException) {
            new
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Inventory is stopped only while a scan runs; the session itself is not flushed or closed
        // here.
        if (_uiState.value.isScanning) reader.stopInventoryAsync()
    }

    companion object {
        const val DOWNLOAD_BLOCK_SIZE = 200
        private const val UI_DEBOUNCE_MS = 100L
        private const val DB_FLUSH_INTERVAL_MS = 2_000L
    }
}

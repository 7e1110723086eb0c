/*
 * Runs a single-tag UHF RFID scan screen: it loads every product description into memory, collects
 * tag reads from the reader into an in-memory map keyed by EPC, writes that map to Room every two
 * seconds, and sends a finished session to the server. Each read rebuilds, after a short debounce,
 * a UI list that marks descriptions as found or pending and unknown codes as unexpected.
 * initialize must run before startScan, because it starts the only collector of reader.tagFlow,
 * and that collector drops reads while isScanning is false. scannedMap, currentSessionId and
 * cachedItems are shared by the collector, the flush loop, emitList and sendSession.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.data.device.DeviceCompatibility
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.SessionDataStore
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.local.db.ProductDescriptionDao
import com.cymezo.iscollector_rfid.data.local.db.ProductDescriptionEntity
import com.cymezo.iscollector_rfid.data.local.db.UhfDao
import com.cymezo.iscollector_rfid.data.local.db.UhfSessionEntity
import com.cymezo.iscollector_rfid.data.local.db.UhfTagReadEntity
import com.cymezo.iscollector_rfid.data.repository.DownloadProgress
import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository
import com.cymezo.iscollector_rfid.data.uhf.UhfReaderManager
import com.cymezo.iscollector_rfid.ui.state.ItemScanStatus
import com.cymezo.iscollector_rfid.ui.state.SingleScanItemUiModel
import com.cymezo.iscollector_rfid.ui.state.UhfScanUiState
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
 * ViewModel para a tela de Leitura UHF em tempo real (single tag).
 *
 * Fluxo:
 * 1. [loadInitialData] carrega todos os ProductDescriptions do banco em [cachedItems].
 * 2. [startScan] abre ou retoma uma sessão, inicia o inventário do reader e o flush periódico no banco.
 * 3. A cada tag lida, [scannedMap] é atualizado e a lista é recalculada com debounce.
 * 4. [sendSession] envia as tags da sessão; com descarte ativo, apenas os códigos dentro do Contexto.
 * 5. A cada [DB_FLUSH_INTERVAL_MS] o [scannedMap] é persistido no Room.
 */
class UhfScanViewModel(
    private val database: AppDatabase,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val appContext: Context,
) : ViewModel() {

    private val uhfDao: UhfDao = database.uhfDao()
    private val productDao: ProductDescriptionDao = database.productDescriptionDao()
    /**
     * UhfReaderManager is referenced as a single object, so its tagFlow and inventory state are
     * not owned by this ViewModel instance.
     */
    private val reader = UhfReaderManager
    private val sessionDataStore = SessionDataStore(appContext)

    /**
     * Lazy, so the repository is built only on the first download or send.
     */
    private val repository: IsCollectorRepository by lazy {
        IsCollectorRepository(deviceInfoProvider, appContext, sessionDataStore, database)
    }

    private val _uiState = MutableStateFlow(UhfScanUiState())
    val uiState: StateFlow<UhfScanUiState> = _uiState.asStateFlow()

    /**
     * Full snapshot of the description table, replaced as a whole after the initial load and after
     * each finished download; emitList and the discard filter in sendSession both read it.
     */
    private var cachedItems: List<ProductDescriptionEntity> = emptyList()

    /**
     * EPC mapped to the strongest RSSI seen so far (as text) and the time of the first read; it is
     * cleared when a new session starts or on restart. The collector writes it on Main while the
     * flush copies it on IO, so it is synchronized and copied under its lock.
     */
    private val scannedMap: MutableMap<String, Pair<String?, Long>> = Collections.synchronizedMap(LinkedHashMap())

    /**
     * Null until the first startScan and again after confirmRestart; stopScan keeps it so
     * sendSession and a later startScan can still use the same session.
     */
    private var currentSessionId: Long? = null
    private var dbFlushJob: Job? = null
    private var uiFlushJob: Job? = null
    /**
     * The final flush and session close launched by stopScan; sendSession waits for it.
     */
    private var stopJob: Job? = null
    private var collectorStarted = false

    companion object {
        private const val DB_FLUSH_INTERVAL_MS = 2000L
        private const val UI_DEBOUNCE_MS = 100L
    }

    init {
        loadInitialData()
    }

    // ── Carregamento inicial ──────────────────────────────────────────────────

    private fun loadInitialData() {
        // Reads on IO and publishes on Main; idOptReadCode falls back to 1 when no session is stored.
        viewModelScope.launch(Dispatchers.IO) {
            val items = productDao.getAllList()
            val session = sessionDataStore.getSessionOnce()
            cachedItems = items
            withContext(Dispatchers.Main) {
                _uiState.value = _uiState.value.copy(
                    idOptReadCode = session?.idoptreadcode ?: 1,
                    isLoadingItems = false,
                    qtyItems = items.size,
                )
                emitList()
            }
        }
    }

    // ── Download de dados ─────────────────────────────────────────────────────

    fun downloadItems() {
        // Ignores a second request while a download is still running.
        if (_uiState.value.isDownloading) return
        _uiState.value = _uiState.value.copy(
            isDownloading = true,
            downloadProgress = "Iniciando...",
            errorMessage = null,
        )
        viewModelScope.launch {
            repository.downloadDescriptionsFlow().collect { progress ->
                when (progress) {
                    is DownloadProgress.Page -> {
                        // Shows page progress as text, for example 120 of 500 expected becomes
                        // "120 / 500".
                        _uiState.value = _uiState.value.copy(
                            downloadProgress = "${progress.downloadedSoFar} / ${progress.totalExpected}",
                        )
                    }
                    is DownloadProgress.Done -> {
                        // Re-reads the whole table instead of using the downloaded pages, so
                        // cachedItems matches what Room holds; the count shown comes from
                        // totalSaved.
                        val items = withContext(Dispatchers.IO) { productDao.getAllList() }
                        cachedItems = items
                        _uiState.value = _uiState.value.copy(
                            isDownloading = false,
                            downloadProgress = null,
                            qtyItems = progress.totalSaved,
                        )
                        emitList()
                    }
                    is DownloadProgress.Error -> {
                        _uiState.value = _uiState.value.copy(
                            isDownloading = false,
                            downloadProgress = null,
                            errorMessage = progress.message,
                        )
                    }
                }
            }
        }
    }

    // ── Inicialização do reader ───────────────────────────────────────────────

    fun initialize(context: Context) {
        // Emulators get their own reason code so the screen can tell them apart from unsupported
        // hardware.
        val info = DeviceCompatibility.getInfo()
        _uiState.value = _uiState.value.copy(
            isCompatibleDevice = info.isRfidSupported,
            deviceCompatibilityMessage = when {
                !info.isRfidSupported && info.isEmulator -> "DEVICE_EMULATOR_NOT_SUPPORTED"
                !info.isRfidSupported -> "DEVICE_NOT_SUPPORTED"
                else -> null
            },
        )
        // Unsupported devices never start the collector or the reader SDK.
        if (!info.isRfidSupported) return

        // Inicia o collector de tags apenas uma vez para evitar coleta concorrente.
        if (!collectorStarted) {
            collectorStarted = true
            viewModelScope.launch {
                reader.tagFlow.collect { tagData ->
                    if (!_uiState.value.isScanning) return@collect
                    val now = System.currentTimeMillis()
                    val existing = scannedMap[tagData.epc]
                    val newRssi = maxRssi(existing?.first, tagData.rssi)
                    // Keeps the first-seen timestamp and raises only the RSSI: a read of "-70" at
                    // 1000 and then "-60" at 1500 leave ("-60", 1000).
                    scannedMap[tagData.epc] = Pair(newRssi, existing?.second ?: now)
                    // totalReads counts every read, including repeats of the same EPC, unlike the
                    // per-code counts built in emitList.
                    _uiState.value = _uiState.value.copy(totalReads = _uiState.value.totalReads + 1)
                    scheduleUiFlush()
                }
            }
        }

        // Inicializa o SDK do reader fora da thread principal.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                reader.initialize(context)
            }
        }
    }

    // ── Controle de scan ──────────────────────────────────────────────────────

    /**
     * Inicia uma nova sessão de leitura, limpando os dados anteriores, ou retoma a sessão
     * atual enquanto ela ainda não foi enviada ao servidor.
     */
    fun startScan() {
        viewModelScope.launch(Dispatchers.IO) {
            val existingId = currentSessionId
            // A session is resumed only while it exists and has not been sent; after a successful
            // send, the next startScan clears the map and opens a new session.
            val resumingSameSession = existingId != null && !_uiState.value.sentToServer

            val sessId = if (!resumingSameSession) {
                scannedMap.clear()
                uhfDao.insertSession(
                    UhfSessionEntity(startedAt = System.currentTimeMillis(), type = "SINGLE")
                )
            } else {
                // existingId is non-null here because resumingSameSession requires it.
                uhfDao.reopenSession(existingId!!)
                existingId
            }
            currentSessionId = sessId

            withContext(Dispatchers.Main) {
                // totalReads is reset to 0 only for a new session; a resumed one keeps counting.
                _uiState.value = _uiState.value.copy(
                    isScanning = true,
                    currentSessionId = sessId,
                    sentToServer = false,
                    totalReads = if (resumingSameSession) _uiState.value.totalReads else 0,
                )
                emitList()
            }

            // Inventory starts only after isScanning is true, so the collector accepts the very
            // first reads; a start the reader refuses ends the scan with a message.
            if (!reader.startInventory()) {
                withContext(Dispatchers.Main) {
                    _uiState.value = _uiState.value.copy(
                        isScanning = false,
                        errorMessage = appContext.getString(R.string.uhf_scan_start_failed),
                    )
                }
                return@launch
            }
            startDbFlushLoop(sessId)
        }
    }

    /**
     * Para a sessão de leitura e persiste os dados restantes no banco.
     */
    fun stopScan() {
        // isScanning goes false first so the collector stops accepting reads before inventory is
        // stopped.
        _uiState.value = _uiState.value.copy(isScanning = false)
        dbFlushJob?.cancel()
        uiFlushJob?.cancel()
        reader.stopInventoryAsync()

        // With no session there is nothing to persist or close.
        val sessId = currentSessionId ?: return
        stopJob = viewModelScope.launch(Dispatchers.IO) {
            // The final flush stores reads made since the last periodic flush before the session
            // gets its end time, which sendSession later uses as endDate.
            flushToDb(sessId)
            uhfDao.closeSession(sessId, System.currentTimeMillis())
            withContext(Dispatchers.Main) { emitList() }
        }
    }

    // ── Painel de confirmação de reinício ─────────────────────────────────────

    fun showRestartConfirm() {
        _uiState.value = _uiState.value.copy(showRestartConfirm = true)
    }

    fun dismissRestartConfirm() {
        _uiState.value = _uiState.value.copy(showRestartConfirm = false)
    }

    /**
     * Deletes the stored session and forgets its id, so the next startScan opens a new one.
     */
    fun confirmRestart() {
        _uiState.value = _uiState.value.copy(showRestartConfirm = false)
        val sessId = currentSessionId

        viewModelScope.launch(Dispatchers.IO) {
            if (sessId != null) {
                uhfDao.deleteSession(sessId)
            }
            scannedMap.clear()
            currentSessionId = null
            withContext(Dispatchers.Main) {
                _uiState.value = _uiState.value.copy(
                    sentToServer = false,
                    currentSessionId = null,
                    totalReads = 0,
                )
                emitList()
            }
        }
    }

    // ── Envio ao servidor ─────────────────────────────────────────────────────

    /**
     * Envia a sessão atual ao servidor. Com descarte ativo, apenas os códigos dentro
     * do Contexto são enviados. Ignorado durante o scan ou um envio em andamento.
     */
    fun sendSession() {
        val state = _uiState.value
        // Returns without a message while scanning or sending.
        if (state.isSending || state.isScanning) return
        val sessId = currentSessionId
        if (sessId == null) {
            _uiState.value = _uiState.value.copy(errorMessage = "Nenhuma sessão encontrada. Realize uma coleta primeiro.")
            return
        }

        _uiState.value = _uiState.value.copy(isSending = true, errorMessage = null)
        viewModelScope.launch(Dispatchers.IO) {
            // Tags come from Room, not scannedMap, so only reads that have been flushed are sent,
            // stopScan's final flush and session close included.
            stopJob?.join()
            val allTags = uhfDao.getTagsForSession(sessId)
            if (allTags.isEmpty()) {
                _uiState.value = _uiState.value.copy(
                    isSending = false,
                    errorMessage = "Nenhuma tag registrada nesta sessão.",
                )
                return@launch
            }

            // Only descriptions that have a code take part in the discard filter.
            val allDescCodes = cachedItems
                .mapNotNull { it.code }
                .toSet()

            // Em modo descarte, mantém apenas os códigos dentro do Contexto
            val tags = if (_uiState.value.discardUnexpected) {
                // With discard on, an EPC is kept only if it equals a description code.
                allTags.filter { it.epc in allDescCodes }
            } else {
                allTags
            }

            if (tags.isEmpty()) {
                _uiState.value = _uiState.value.copy(
                    isSending = false,
                    errorMessage = "Nenhum código válido para enviar (todos os códigos lidos são inesperados).",
                )
                return@launch
            }

            val sessionEntity = uhfDao.getSession(sessId)
            // Formats as year-month-day hour:minute:second in UTC, whatever the device time zone.
            val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            // Falls back to the current time when the session row is missing or has no start or
            // end time.
            val startDate = fmt.format(sessionEntity?.startedAt?.let { Date(it) } ?: Date())
            val endDate = fmt.format(sessionEntity?.endedAt?.let { Date(it) } ?: Date())
            // The template name uses the send time, not the session times.
            val templateName = "Coleta ${fmt.format(Date())}"

            val result = repository.sendCollection(
                sessId,
                templateName,
                startDate,
                endDate,
                null,
                tags,
            )

            // On failure sentToServer stays false, so the same session can be sent again or
            // resumed.
            result.exceptionOrNull()?.let { e ->
                _uiState.value = _uiState.value.copy(
                    isSending = false,
                    errorMessage = e.message,
                )
                return@launch
            }

            // Marks the session as sent both in Room and in the UI; the next startScan then starts
            // fresh.
            uhfDao.updateSentToServer(sessId, true)
            _uiState.value = _uiState.value.copy(isSending = false, sentToServer = true)
        }
    }

    // ── Seleção de itens ──────────────────────────────────────────────────────

    fun toggleShowOnlyScanned() {
        _uiState.value = _uiState.value.copy(showOnlyScanned = !_uiState.value.showOnlyScanned)
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    // ── Internos ──────────────────────────────────────────────────────────────

    private fun emitList() {
        val scannedCodes = synchronized(scannedMap) { scannedMap.keys.toSet() }
        val descCodes    = cachedItems.mapNotNull { it.code }.toSet()
        val discard      = _uiState.value.discardUnexpected

        // Each description with a code becomes one row, and unexpected codes follow at the end:
        // descriptions A and B with scans of A and X give A FOUND, B PENDING, X UNEXPECTED, and X
        // is left out in discard mode.
        val items = buildList {
            // Itens do Contexto: FOUND se já lidos, PENDING caso contrário.
            cachedItems.forEach { desc ->
                val code = desc.code ?: return@forEach
                val status = when {
                    code in scannedCodes       -> ItemScanStatus.FOUND
                    else                        -> ItemScanStatus.PENDING
                }
                add(SingleScanItemUiModel(desc, code, status))
            }
            // Códigos escaneados que não correspondem a nenhuma descrição:
            // - Modo "mostrar todos": aparecem com badge UNEXPECTED.
            // - Modo "descartar": não aparecem — não fazem parte do Contexto coletado.
            if (!discard) {
                scannedCodes.filter { it !in descCodes }.forEach { code ->
                    add(SingleScanItemUiModel(null, code, ItemScanStatus.UNEXPECTED))
                }
            }
        }

        // Counts are taken from the built list, so in discard mode totalUnexpected is always 0.
        val totalFound    = items.count { it.status == ItemScanStatus.FOUND }
        val totalUnexpected = items.count { it.status == ItemScanStatus.UNEXPECTED }

        _uiState.value = _uiState.value.copy(
            items          = items,
            totalExpected  = cachedItems.size,
            totalFound     = totalFound,
            totalUnexpected = totalUnexpected,
        )
    }

    /**
     * Debounce de [UI_DEBOUNCE_MS] para a reconstrução da lista.
     */
    private fun scheduleUiFlush() {
        // Each read cancels the pending rebuild, so a burst of reads causes one rebuild 100 ms
        // after the last one.
        uiFlushJob?.cancel()
        uiFlushJob = viewModelScope.launch {
            delay(UI_DEBOUNCE_MS)
            emitList()
        }
    }

    /**
     * Loop de persistência no Room a cada DB_FLUSH_INTERVAL_MS.
     */
    private fun startDbFlushLoop(sessionId: Long) {
        // Cancels any earlier loop so a resumed session never has two loops writing at once.
        dbFlushJob?.cancel()
        dbFlushJob = viewModelScope.launch(Dispatchers.IO) {
            // Runs until stopScan cancels it; the delay comes first, so the first write happens
            // two seconds after the start.
            while (isActive) {
                delay(DB_FLUSH_INTERVAL_MS)
                flushToDb(sessionId)
            }
        }
    }

    private suspend fun flushToDb(sessionId: Long) {
        if (scannedMap.isEmpty()) return
        // Works on a copy so reads that arrive during the database calls do not change the map
        // being written.
        val snapshot = synchronized(scannedMap) { scannedMap.toMap() }
        val entities = snapshot.map { (epc, pair) ->
            UhfTagReadEntity(sessionId, epc, pair.first, pair.second)
        }
        // Insert-ignore keeps an existing row, with its first-seen time, for EPCs already stored;
        // the loop below then raises the stored RSSI for every tag that has one.
        uhfDao.insertTagsIgnore(entities)
        snapshot.forEach { (epc, pair) ->
            pair.first?.let { rssi -> uhfDao.updateRssiMax(sessionId, epc, rssi) }
        }
    }

    /**
     * Compares the numeric parts, so "-65" beats "-70", and returns the other value when one side
     * is null.
     */
    private fun maxRssi(a: String?, b: String?): String? {
        if (a == null) return b
        if (b == null) return a
        return try {
            // Non-digit characters other than '-' are removed first, so "-65dBm" parses as -65; if
            // parsing fails, the newer value b is kept.
            if (b.filter { it.isDigit() || it == '-' }.toInt() >
                a.filter { it.isDigit() || it == '-' }.toInt()) b else a
        } catch (e: NumberFormatException) { b }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the shared reader if the screen is cleared mid-scan; no final flush or session
        // close happens on this path.
        if (_uiState.value.isScanning) reader.stopInventoryAsync()
    }
}

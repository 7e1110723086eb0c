/*
 * Holds the detail screen state for one inventory in a single StateFlow, built from Room tables of
 * sectors, areas, items, scanned tags and finished areas. On creation it reads only local rows.
 * refresh pulls inventory details from the server, replaces the stored sectors and areas, then
 * rebuilds the state from the database. downloadList pages through the item list and replaces the
 * stored items in one go. Every path joins sector and area rows through buildSectorUiModels and
 * compares server and local item counts through listSyncStatus, updating state by copying the
 * current value so untouched fields survive.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.room.withTransaction
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.local.db.InventoryAreaEntity
import com.cymezo.iscollector_rfid.data.local.db.InventoryItemEntity
import com.cymezo.iscollector_rfid.data.local.db.InventorySectorEntity
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.remote.RetrofitProvider
import com.cymezo.iscollector_rfid.ui.state.AreaDisplayStatus
import com.cymezo.iscollector_rfid.ui.state.AreaStatus
import com.cymezo.iscollector_rfid.ui.state.AreaUiModel
import com.cymezo.iscollector_rfid.ui.state.InventoryDetailUiState
import com.cymezo.iscollector_rfid.ui.state.ListSyncStatus
import com.cymezo.iscollector_rfid.ui.state.SectorUiModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Every query and request made here is scoped to idInventory, so one instance serves exactly one
 * inventory.
 */
class InventoryDetailViewModel(
    internal val idInventory: Int,
    private val database: AppDatabase,
    internal val deviceInfoProvider: DeviceInfoProvider
) : ViewModel() {

    internal val api = RetrofitProvider.apiService
    internal val itemDao = database.inventoryItemDao()

    internal val uhfDao = database.uhfDao()
    internal val areaDao = database.areaFinalizadoDao()
    internal val sectorDao = database.inventorySectorDao()

    /**
     * The only writer of screen state; each update replaces the whole value through copy, so
     * concurrent coroutines each keep the fields they do not set from the value they read.
     */
    internal val _uiState = MutableStateFlow(InventoryDetailUiState())
    val uiState = _uiState.asStateFlow()

    /**
     * Local data is shown first so the screen fills from the database without waiting on the
     * network.
     */
    init { loadFromLocal() }

    // ── Carregamento local ────────────────────────────────────────────────────

    private fun loadFromLocal() {
        // DAO calls run directly inside the coroutine, so the whole load is moved to the IO
        // dispatcher.
        viewModelScope.launch(Dispatchers.IO) {
            val invEntity = database.inventoryDao().getById(idInventory)
            val sectors = sectorDao.getSectors(idInventory)

            // With no stored sectors only the description and read code option are filled, with 1
            // as the read code default, and listSyncStatus keeps its initial value.
            if (sectors.isEmpty()) {
                _uiState.value = _uiState.value.copy(
                    isLoadingLocal = false,
                    inventoryName = invEntity?.description ?: "",
                    idOptReadCode = invEntity?.idOptReadCode ?: 1
                )
                return@launch
            }

            // Areas for all sectors come from one query and are split per sector later in
            // buildSectorUiModels.
            val areas = sectorDao.getAreasForSectors(sectors.map { it.idSector })
            val sectorModels = buildSectorUiModels(sectors, areas)
            // A missing inventory row counts as zero server items, which listSyncStatus maps to
            // NO_LIST.
            val serverQty = invEntity?.qtyItems ?: 0
            val localQty = itemDao.countItems(idInventory)

            _uiState.value = _uiState.value.copy(
                isLoadingLocal = false,
                inventoryName = invEntity?.description ?: "",
                sectors = sectorModels,
                lastUpdated = invEntity?.dateInfo,
                idOptReadCode = invEntity?.idOptReadCode ?: 1,
                qtyItemsServer = serverQty,
                qtyItemsLocal = localQty,
                listSyncStatus = listSyncStatus(serverQty, localQty)
            )
        }
    }

    // ── Atualização com servidor ─────────────────────────────────────────────

    fun refresh() {
        // The flag is set synchronously before launching, so a second call made while one refresh
        // is running returns at once.
        if (_uiState.value.isRefreshing) return
        _uiState.value = _uiState.value.copy(isRefreshing = true, errorMessage = null)

        viewModelScope.launch {
            try {
                val device = withContext(Dispatchers.IO) {
                    // The device id, language and version used in the request come from this
                    // device info.
                    RefreshDeviceInfoLoader(this@InventoryDetailViewModel).loadDeviceInfo()
                }

                val resp = withContext(Dispatchers.IO) {
                    fetchInventoryDetail(device)
                }

                // On an HTTP error only refreshing and error change; the sectors already shown
                // stay on screen.
                if (!resp.isSuccessful) {
                    _uiState.value = _uiState.value.copy(
                        isRefreshing = false, errorMessage = "Erro HTTP: ${resp.code()}"
                    )
                    return@launch
                }

                val body = resp.body()
                // A body that is null or flags failure uses the server message when present,
                // otherwise a fixed text.
                if (body == null || !body.isSuccess) {
                    _uiState.value = _uiState.value.copy(
                        isRefreshing = false,
                        errorMessage = body?.message ?: "Resposta inválida"
                    )
                    return@launch
                }

                withContext(Dispatchers.IO) {
                    // Deleting and reinserting inside one transaction means a failure rolls back
                    // to the old rows instead of leaving an inventory with no sectors. Deleting a
                    // sector deletes its areas too (foreign key cascade).
                    database.withTransaction {
                        InventoryRefresher(this@InventoryDetailViewModel, body).refresh()
                    }
                }

                // Recarrega setores e áreas gravados localmente
                val sectorsAfterLoad = withContext(Dispatchers.IO) {
                    // State is rebuilt from what was stored, not from the response, so the screen
                    // matches the database, including when the server sent no sectors.
                    loadSectors()
                }
                val areasAfterLoad = withContext(Dispatchers.IO) {
                    InventoryAreasLoader(this@InventoryDetailViewModel, sectorsAfterLoad).loadAreas()
                }
                val sectorModels = buildSectorUiModels(sectorsAfterLoad, areasAfterLoad)

                val inv = database.inventoryDao().getById(idInventory)
                val serverQty = inv?.qtyItems ?: 0
                val localQty = withContext(Dispatchers.IO) { LocalItemCounter(this@InventoryDetailViewModel).countItems() }
                // Description comes from the response, while counts and dates are read back from
                // the stored inventory row.
                _uiState.value = _uiState.value.copy(
                    isRefreshing = false,
                    inventoryName = body.description,
                    sectors = sectorModels,
                    lastUpdated = inv?.dateInfo,
                    idOptReadCode = inv?.idOptReadCode ?: 1,
                    qtyItemsServer = serverQty,
                    qtyItemsLocal = localQty,
                    listSyncStatus = listSyncStatus(serverQty, localQty),
                    errorMessage = null
                )
            } catch (e: Exception) {
                // Any exception, including from device info or the database writes, ends
                // refreshing and surfaces its message.
                _uiState.value = _uiState.value.copy(
                    isRefreshing = false, errorMessage = e.message ?: "Erro desconhecido"
                )
            }
        }
    }

    // ── Atualização manual de stats (sem re-download dos setores) ────────────

    fun refreshAreaStats() {
        // Recomputes per area counts and statuses from local data only, for example after
        // scanning, and does nothing while no sectors are shown.
        val currentSectors = _uiState.value.sectors
        if (currentSectors.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            val sectors = sectorDao.getSectors(idInventory)
            val areas = sectorDao.getAreasForSectors(currentSectors.map { it.idSector })
            val models = buildSectorUiModels(sectors, areas)
            // Applied atomically, so a status set meanwhile on Main is kept.
            _uiState.update { it.copy(sectors = models) }
        }
    }

    // ── Download da lista de itens ────────────────────────────────────────────

    fun downloadList() {
        // Blocks a second download while one is running; the status is set before launching so the
        // check holds immediately.
        if (_uiState.value.listSyncStatus == ListSyncStatus.DOWNLOADING) return
        _uiState.value = _uiState.value.copy(
            errorMessage = null,
            listSyncStatus = ListSyncStatus.DOWNLOADING,
            downloadProgress = "Iniciando..."
        )

        viewModelScope.launch {
            try {
                val device = withContext(Dispatchers.IO) {
                    DownloadDeviceInfoLoader(this@InventoryDetailViewModel).loadDeviceInfo()
                }

                val allItems = mutableListOf<InventoryItemEntity>()
                // Maior sequência já recebida, enviada na próxima requisição
                val maxSequence = Ref.IntRef()
                val fetcher = DescriptionsFetcher(this@InventoryDetailViewModel, device, maxSequence)
                var downloaded = 0
                // Starting at Int.MAX_VALUE lets the loop run until the first response supplies
                // the real total.
                var total = Int.MAX_VALUE
                var page = 0

                while (allItems.size < total) {
                    // The page count is capped at 500, bounding the loop if the server never
                    // signals the end.
                    page++
                    if (page > 500) break

                    val resp = withContext(Dispatchers.IO) {
                        fetcher.fetch()
                    }

                    val body = resp.body()
                    // Any failed page sets OUTDATED and returns, discarding pages already
                    // collected; the stored item list is left untouched.
                    if (!resp.isSuccessful || body == null || !body.isSuccess) {
                        _uiState.value = _uiState.value.copy(
                            listSyncStatus = ListSyncStatus.OUTDATED,
                            errorMessage = "Erro ao baixar lista: HTTP ${resp.code()}"
                        )
                        return@launch
                    }

                    // The total is taken from every page, so the last value received decides when
                    // the loop ends.
                    total = body.total
                    // An empty page ends the loop even if fewer than total items have arrived.
                    if (body.products.isEmpty()) break

                    // The sequence fallback counts from the size before this page is added, so with
                    // 100 items already collected the page's items without a sequence get 101, 102...
                    allItems.addAll(
                        body.products.mapIndexed { i, p ->
                            InventoryItemEntity(
                                idInventory = idInventory,
                                sequence = p.sequence ?: (allItems.size + i + 1),
                                code = p.code ?: "",
                                description = p.description,
                                extraInfo1 = p.extraInfo1,
                                extraInfo2 = p.extraInfo2,
                                reqData = p.reqData,
                                qtyCompare = p.qtyCompare
                            )
                        }
                    )
                    downloaded = allItems.size
                    // The next page starts after the highest sequence received.
                    maxSequence.element = allItems.maxOf { it.sequence }

                    _uiState.value = _uiState.value.copy(
                        downloadProgress = "$downloaded / $total"
                    )

                    // Stops when the server says not to continue or enough items have arrived,
                    // whichever comes first.
                    if (!body.shouldContinue || allItems.size >= total) break
                }

                // Fewer items than the server's total (an empty page, a stop or the page cap) is a
                // failed download: the previous list stays.
                if (allItems.size < total) {
                    _uiState.value = _uiState.value.copy(
                        listSyncStatus = ListSyncStatus.OUTDATED,
                        errorMessage = "Erro ao baixar lista: $downloaded / $total"
                    )
                    return@launch
                }

                // Stored items are replaced only after every page has been fetched, so a failure
                // mid download leaves the previous list in place.
                withContext(Dispatchers.IO) {
                    InventoryItemsReplacer(this@InventoryDetailViewModel, allItems).replaceItems()
                }

                // The local count is set from the items just stored rather than counted again from
                // the database.
                _uiState.value = _uiState.value.copy(
                    listSyncStatus = ListSyncStatus.SYNCED,
                    qtyItemsLocal = allItems.size,
                    downloadProgress = null
                )
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    listSyncStatus = ListSyncStatus.OUTDATED,
                    errorMessage = e.message ?: "Erro"
                )
            }
        }
    }

    /**
     * Clears only the message and leaves any sync or refresh status unchanged.
     */
    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private suspend fun buildSectorUiModels(
        sectors: List<InventorySectorEntity>,
        areas: List<InventoryAreaEntity>
    ): List<SectorUiModel> {
        // A set makes each code lookup below constant time instead of a scan of the list.
        val allItemCodes = itemDao.getItems(idInventory).map { it.code }.toSet()

        // 1 query para todas as áreas
        val allIds = areas.map { it.idArea }
        // Scanned tags for all areas come from one batch query and are grouped into a map from
        // area id to its list of tags.
        val epcsGrouped = uhfDao.getScannedEpcsBatchByArea(allIds)
            .groupBy({ it.idArea }, { it.epc })
        // Areas with no sent status row are missing from this map and default to not sent below.
        val sentMap = uhfDao.getSentStatusBatchByArea(allIds).associate { it.idArea to it.sentToServer }
        // Local finish records keyed by area id, looked up once per area.
        val finMap = areaDao.getAll(allIds).associateBy { it.idArea }

        // Each sector keeps only the areas whose idSector matches, so an area whose sector is
        // absent is dropped.
        return sectors.map { sector ->
            val sectorAreas = areas.filter { it.idSector == sector.idSector }
            SectorUiModel(
                idSector = sector.idSector,
                sectorName = sector.sectorName,
                qtyArea = sector.qtyArea,
                qtyAreaCompleted = sector.qtyAreaCompleted,
                countDuration = sector.countDuration,
                areas = sectorAreas.map { area ->
                    val epcs = epcsGrouped[area.idArea] ?: emptyList()
                    // Tags are split by whether the code exists in the item list: tags A, B and C
                    // against codes A and C give 2 matches and 1 without file. A repeated tag is
                    // counted each time it appears.
                    val matchCount = epcs.count { it in allItemCodes }
                    val noFileCount = epcs.count { it !in allItemCodes }
                    val sentToServer = sentMap[area.idArea] ?: false
                    val fin = finMap[area.idArea]
                    // The server completion flag wins over the local finish record, so an area
                    // marked "S" in both shows as DONE, not FINALIZED.
                    val displayStatus = when {
                        area.completed == "S" -> AreaDisplayStatus.DONE
                        fin?.finalizado == "S" -> AreaDisplayStatus.FINALIZED
                        else -> AreaDisplayStatus.PENDING
                    }
                    // status follows only the server completion flag, while displayStatus also
                    // takes the local finish record into account.
                    AreaUiModel(
                        idArea = area.idArea,
                        rangeArea = area.rangeArea,
                        areaName = area.areaName,
                        status = if (area.completed == "S") AreaStatus.DONE else AreaStatus.PENDING,
                        expected = allItemCodes.size,
                        found = matchCount,
                        unexpected = noFileCount,
                        foundCodes = epcs.filter { it in allItemCodes }.toSet(),
                        sentToServer = sentToServer,
                        displayStatus = displayStatus
                    )
                }
            )
        }
    }

    /**
     * A server count of 0 means NO_LIST whatever is stored locally; 120 on the server with 118
     * locally gives OUTDATED, and 120 with 120 gives SYNCED.
     */
    private fun listSyncStatus(serverQty: Int, localQty: Int) = when {
        serverQty == 0 -> ListSyncStatus.NO_LIST
        localQty != serverQty -> ListSyncStatus.OUTDATED
        else -> ListSyncStatus.SYNCED
    }
}

/*
 * Keeps the inventory list screen's state, filling it first from the local database and later from
 * the remote API on request. Each inventory becomes a summary card built from its sectors, areas,
 * expected items and scanned EPCs, with one parallel query job per inventory. A refresh reads
 * device info, requests inventories, writes them locally and rebuilds the cards from the response,
 * reporting any failure as a message. All state lives in one StateFlow, and every write copies its
 * current value, so fields left out of an update keep their values.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.local.db.InventoryEntity
import com.cymezo.iscollector_rfid.data.model.request.InventoriesRequest
import com.cymezo.iscollector_rfid.data.remote.RetrofitProvider
import com.cymezo.iscollector_rfid.ui.state.InventoriesUiState
import com.cymezo.iscollector_rfid.ui.state.InventoryCardUiModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InventoriesViewModel(
    private val database: AppDatabase,
    private val deviceInfoProvider: DeviceInfoProvider,
) : ViewModel() {

    private val dao        = database.inventoryDao()
    private val sectorDao  = database.inventorySectorDao()
    private val itemDao    = database.inventoryItemDao()
    private val uhfDao     = database.uhfDao()
    /**
     * The API client comes from a shared provider, not from the constructor like the database and
     * device info.
     */
    private val api        = RetrofitProvider.apiService

    private val _uiState = MutableStateFlow(InventoriesUiState())
    val uiState: StateFlow<InventoriesUiState> = _uiState.asStateFlow()

    /**
     * Cached data is loaded at construction, and that load is what clears isLoadingLocal, whether or
     * not refresh is ever called.
     */
    init { loadFromLocal() }

    private fun loadFromLocal() {
        viewModelScope.launch(Dispatchers.IO) {
            val entities = dao.getAll()
            val cards    = buildCards(entities)
            // Greatest dateInfo by its natural ordering; an empty table gives null.
            val latest   = entities.maxByOrNull { it.dateInfo }?.dateInfo

            // Applied atomically, as refresh may change the state on Main meanwhile.
            _uiState.update { it.copy(
                isLoadingLocal = false,
                inventories    = cards,
                lastUpdated    = latest,
            ) }
        }
    }

    fun refresh() {
        // isRefreshing is set before the coroutine starts, so a second call made while the first
        // is still running returns here without doing anything.
        if (_uiState.value.isRefreshing) return
        // Any earlier error is cleared so it does not linger beside the new attempt.
        _uiState.value = _uiState.value.copy(isRefreshing = true, errorMessage = null)

        viewModelScope.launch {
            try {
                // The device id, language and version read here go into the request body.
                val info = withContext(Dispatchers.IO) { deviceInfoProvider.getDeviceInfo() }
                val response = withContext(Dispatchers.IO) {
                    api.getInventories(
                        InventoriesRequest(
                            iddevice    = info.iddevice,
                            language    = info.language,
                            version     = info.version,
                        )
                    )
                }

                // A non-2xx status ends the refresh with its code, e.g. 404 gives "Erro HTTP:
                // 404"; the cards already shown stay as they are.
                if (!response.isSuccessful) {
                    _uiState.value = _uiState.value.copy(
                        isRefreshing = false,
                        errorMessage = "Erro HTTP: ${response.code()}",
                    )
                    return@launch
                }

                val body = response.body()
                // A body that is missing or flags failure shows the server's message if it has
                // one, otherwise the fixed fallback text.
                if (body == null || !body.isSuccess) {
                    _uiState.value = _uiState.value.copy(
                        isRefreshing = false,
                        errorMessage = body?.message ?: "Resposta inválida",
                    )
                    return@launch
                }

                val entities = body.inventories.map { dto ->
                    InventoryEntity(
                        idInventory     = dto.idInventory,
                        description     = dto.description,
                        idOptReadCode   = dto.idOptReadCode,
                        optReadCode     = dto.optReadCode,
                        idOptPallet     = dto.idOptPallet,
                        optPallet       = dto.optPallet,
                        idOptListMode   = dto.idOptListMode,
                        optListMode     = dto.optListMode,
                        allowDataEdit   = dto.allowDataEdit,
                        dateInfo        = dto.dateInfo,
                        employeeControl = dto.employeeControl,
                        qtyItems        = dto.qtyItems,
                        functions       = dto.functions,
                    )
                }

                // Insert new inventories, then refresh the fields of the existing ones.
                withContext(Dispatchers.IO) {
                    dao.insertAllIgnore(entities)
                    // Every entity is updated, including rows that were just inserted, so old and
                    // new inventories end up with the same field values from the response.
                    entities.forEach { e ->
                        dao.updateInventory(
                            idInventory     = e.idInventory,
                            description     = e.description,
                            idOptReadCode   = e.idOptReadCode,
                            optReadCode     = e.optReadCode,
                            idOptPallet     = e.idOptPallet,
                            optPallet       = e.optPallet,
                            idOptListMode   = e.idOptListMode,
                            optListMode     = e.optListMode,
                            allowDataEdit   = e.allowDataEdit,
                            dateInfo        = e.dateInfo,
                            employeeControl = e.employeeControl,
                            qtyItems        = e.qtyItems,
                            functions       = e.functions,
                        )
                    }
                }

                // Cards come only from the response list, so a stored inventory missing from the
                // response vanishes from the screen; nothing is deleted here.
                val cards    = withContext(Dispatchers.IO) { buildCards(entities) }
                val latest   = entities.maxByOrNull { it.dateInfo }?.dateInfo

                _uiState.value = _uiState.value.copy(
                    isRefreshing   = false,
                    inventories    = cards,
                    lastUpdated    = latest,
                )

            } catch (e: Exception) {
                // Any exception ends the refresh and resets isRefreshing, so a later refresh can
                // run.
                _uiState.value = _uiState.value.copy(
                    isRefreshing = false,
                    errorMessage = e.message ?: "Erro desconhecido",
                )
            }
        }
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    /**
     * Starts one async job per inventory in viewModelScope on the IO dispatcher; awaitAll returns
     * the cards in input order and throws if any job fails.
     */
    private suspend fun buildCards(
        inventories: List<InventoryEntity>,
    ): List<InventoryCardUiModel> = inventories
        .map { inv ->
            viewModelScope.async(Dispatchers.IO) {
                val sectors   = sectorDao.getSectors(inv.idInventory)
                // Areas are looked up for all of the inventory's sectors in one query.
                val areas     = sectorDao.getAreasForSectors(sectors.map { it.idSector })
                val areaIds   = areas.map { it.idArea }

                val items     = itemDao.getItems(inv.idInventory)
                // Item codes form the set of EPCs the inventory expects to read.
                val epcSet    = items.map { it.code }.toSet()

                // The scanned-EPC query is skipped when there are no areas, and turning the reads
                // into a set means an EPC read twice counts once.
                val scannedSet = if (areaIds.isEmpty()) emptySet() else
                    uhfDao.getScannedEpcsBatchByArea(areaIds)
                        .map { it.epc }.toSet()

                // Scanned EPCs are split into those expected by the inventory and the rest.
                InventoryCardUiModel(
                    idInventory      = inv.idInventory,
                    description      = inv.description,
                    dateInfo         = inv.dateInfo,
                    qtyItems         = inv.qtyItems,
                    qtyAreas         = sectors.sumOf { it.qtyArea },
                    qtyAreasCompleted= sectors.sumOf { it.qtyAreaCompleted },
                    found            = if (epcSet.isEmpty()) 0 else
                                        scannedSet.count { it in epcSet },
                    unexpected       = if (epcSet.isEmpty()) 0 else
                                        scannedSet.count { it !in epcSet },
                    idOptReadCode    = inv.idOptReadCode,
                )
            }
        }
        .awaitAll()
}

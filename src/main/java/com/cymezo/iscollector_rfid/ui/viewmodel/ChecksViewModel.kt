/*
 * Holds the screen state for the list of checks, drawing on a local database and a remote API. On
 * creation it reads the stored checks and, for each one, its counting stats and whether its latest
 * UHF record was sent, then publishes all of it through a single StateFlow. refresh asks the
 * server for the current checks, identified by device info, mirrors that list into the local
 * tables and rebuilds the same per-check maps. refreshStats only recomputes the maps for checks
 * already in state. Every update goes through copy, so fields that are not named keep their
 * previous values.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.local.db.CheckCountingStats
import com.cymezo.iscollector_rfid.data.local.db.CheckEntity
import com.cymezo.iscollector_rfid.data.model.request.ChecksRequest
import com.cymezo.iscollector_rfid.data.remote.RetrofitProvider
import com.cymezo.iscollector_rfid.ui.state.ChecksUiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Needs a database exposing check, counting and UHF DAOs, plus a source of device identity that is
 * sent with each API request.
 */
class ChecksViewModel(
    private val database: AppDatabase,
    private val deviceInfoProvider: DeviceInfoProvider
) : ViewModel() {

    /**
     * The DAOs are taken once at construction and shared by every load and refresh path.
     */
    private val dao = database.checkDao()
    private val countingDao = database.checkCountingDao()
    private val uhfDao = database.uhfDao()
    /**
     * The API service comes from a shared provider, not from the constructor.
     */
    private val api = RetrofitProvider.apiService

    /**
     * Only this class writes the mutable flow, and screens observe the read-only view below it. It
     * holds the ChecksUiState defaults until the first local load finishes.
     */
    private val _uiState = MutableStateFlow(ChecksUiState())
    val uiState: StateFlow<ChecksUiState> = _uiState.asStateFlow()

    init {
        // Loading starts at once, so the first emission after the defaults carries local data
        // without any network call.
        loadFromLocal()
    }

    private fun loadFromLocal() {
        viewModelScope.launch(Dispatchers.IO) {
            val checks = dao.getAll()
            // Missing stats fall back to all-zero counts, so every check has an entry. For
            // example, a check with no counting rows maps to CheckCountingStats(0, 0, 0, 0). If an
            // idCheckCounting repeats, associate keeps the last value.
            val stats = checks.associate { check ->
                check.idCheckCounting to (countingDao.getStats(check.idCheckCounting) ?: CheckCountingStats(0, 0, 0, 0))
            }
            // isLatestSentByCheck may return null, and comparing with true turns that into false,
            // so a check with no UHF records shows as not sent.
            val sent = checks.associate { check ->
                check.idCheckCounting to (uhfDao.isLatestSentByCheck(check.idCheckCounting) == true)
            }
            // lastUpdate is the greatest dateInfo by its natural ordering, or null when there are
            // no checks. isLoadingLocal is cleared only here.
            _uiState.value = _uiState.value.copy(
                isLoadingLocal = false,
                checks = checks,
                lastUpdated = checks.maxByOrNull { it.dateInfo }?.dateInfo,
                statsMap = stats,
                sentMap = sent
            )
        }
    }

    /** Recarrega as estatísticas e o estado de envio de cada check a partir do banco local. */
    fun refreshStats() {
        viewModelScope.launch(Dispatchers.IO) {
            // Uses the checks already in state, so rows added to the table since the last load are
            // not covered until refresh runs.
            val checks = _uiState.value.checks
            val stats = checks.associate { check ->
                check.idCheckCounting to (countingDao.getStats(check.idCheckCounting) ?: CheckCountingStats(0, 0, 0, 0))
            }
            val sent = checks.associate { check ->
                check.idCheckCounting to (uhfDao.isLatestSentByCheck(check.idCheckCounting) == true)
            }
            // Only the two maps change; the check list and the flags stay as they are.
            _uiState.value = _uiState.value.copy(statsMap = stats, sentMap = sent)
        }
    }

    fun refresh() {
        // Stops overlapping refreshes. The flag is set synchronously before the launch, so a
        // second quick call returns here instead of starting another request.
        if (_uiState.value.isRefreshing) return
        _uiState.value = _uiState.value.copy(isRefreshing = true, errorMessage = null)

        // Runs on viewModelScope's default dispatcher, and the device lookup, the request and the
        // table writes are switched to IO explicitly.
        viewModelScope.launch {
            try {
                val deviceInfo = withContext(Dispatchers.IO) { deviceInfoProvider.getDeviceInfo() }
                val response = withContext(Dispatchers.IO) {
                    api.getChecks(
                        ChecksRequest(
                            iddevice = deviceInfo.iddevice,
                            language = deviceInfo.language,
                            version = deviceInfo.version
                        )
                    )
                }

                // Each failure outcome clears isRefreshing and sets errorMessage. The three
                // outcomes are a non-2xx HTTP status, a body that is null or not isSuccess, and
                // any thrown exception.
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null && body.isSuccess) {
                        // Copies each server item field for field into a local entity.
                        val entities = body.checks.map { item ->
                            CheckEntity(
                                idCheckCounting = item.idCheckCounting,
                                description = item.description,
                                idCheckMode = item.idCheckMode,
                                idOptReadCode = item.idOptReadCode,
                                optReadCode = item.optReadCode,
                                idOptPallet = item.idOptPallet,
                                optPallet = item.optPallet,
                                idOptListMode = item.idOptListMode,
                                optListMode = item.optListMode,
                                allowDataEdit = item.allowDataEdit,
                                dateInfo = item.dateInfo,
                                employeeControl = item.employeeControl,
                                qtyItems = item.qtyItems,
                                sourceInventory = item.sourceInventory
                            )
                        }

                        withContext(Dispatchers.IO) {
                            // The order matters. Rows whose id is absent from the response are
                            // deleted first. Next, insertAllIgnore adds rows for new ids. Then
                            // updateCheck writes the server values onto every listed row, new or
                            // existing.
                            dao.deleteNotIn(entities.map { it.idCheckCounting })
                            dao.insertAllIgnore(entities)
                            entities.forEach { entity ->
                                dao.updateCheck(
                                    idCheckCounting    = entity.idCheckCounting,
                                    description        = entity.description,
                                    idCheckMode        = entity.idCheckMode,
                                    idOptReadCode      = entity.idOptReadCode,
                                    optReadCode        = entity.optReadCode,
                                    idOptPallet        = entity.idOptPallet,
                                    optPallet          = entity.optPallet,
                                    idOptListMode      = entity.idOptListMode,
                                    optListMode        = entity.optListMode,
                                    allowDataEdit      = entity.allowDataEdit,
                                    dateInfo           = entity.dateInfo,
                                    employeeControl    = entity.employeeControl,
                                    qtyItems           = entity.qtyItems,
                                    sourceInventory    = entity.sourceInventory
                                )
                            }
                            // Remove itens órfãos de checks que não existem mais
                            countingDao.deleteOrphanItems()
                        }

                        // Re-carrega stats para refletir dados atualizados
                        val refreshedCheckStats = entities.associate { entity ->
                            entity.idCheckCounting to (countingDao.getStats(entity.idCheckCounting) ?: CheckCountingStats(0, 0, 0, 0))
                        }
                        // As in loadFromLocal, a null sent state reads as false, and a missing
                        // stats row becomes all zeros.
                        val refreshedSent = entities.associate { entity ->
                            entity.idCheckCounting to (uhfDao.isLatestSentByCheck(entity.idCheckCounting) == true)
                        }
                        // The state now shows the server's list in the order the server sent it,
                        // replacing whatever was loaded locally.
                        _uiState.value = _uiState.value.copy(
                            isRefreshing = false,
                            checks = entities,
                            errorMessage = null,
                            lastUpdated = entities.maxByOrNull { it.dateInfo }?.dateInfo,
                            statsMap = refreshedCheckStats,
                            sentMap = refreshedSent
                        )
                    } else {
                        // The server's message is shown when present, and a null body or a null
                        // message falls back to the fixed text.
                        _uiState.value = _uiState.value.copy(
                            isRefreshing = false,
                            errorMessage = body?.message ?: "Resposta inválida"
                        )
                    }
                } else {
                    // The status code is embedded in the message, so a 500 response shows "Erro
                    // HTTP: 500".
                    _uiState.value = _uiState.value.copy(
                        isRefreshing = false,
                        errorMessage = "Erro HTTP: ${response.code()}"
                    )
                }
            } catch (e: Exception) {
                // Exceptions from the device lookup, the request or the table writes all end here.
                // The exception's own message is preferred, with a fixed fallback when it is null.
                _uiState.value = _uiState.value.copy(
                    isRefreshing = false,
                    errorMessage = e.message ?: "Erro desconhecido"
                )
            }
        }
    }

    /**
     * Lets the UI dismiss a shown error without touching the checks, stats or refresh flag.
     */
    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }
}

/*
 * Gives a screen two views of the product descriptions. One is a paged list read through the
 * repository's paging source and cached in viewModelScope. The other is a StateFlow of
 * DescriptionsUiState, which starts with the stored count loaded at construction.
 * downloadDescriptions then drives that state through the repository's progress flow, one update
 * per emitted value, until a Done or Error value ends loading.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn

import com.cymezo.iscollector_rfid.data.local.db.ProductDescriptionEntity
import com.cymezo.iscollector_rfid.data.repository.DownloadProgress
import com.cymezo.iscollector_rfid.data.repository.IsCollectorRepository
import com.cymezo.iscollector_rfid.ui.state.DescriptionsUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DescriptionsViewModel(
    private val repository: IsCollectorRepository
) : ViewModel() {

    /**
     * Only this class writes the state; screens read the read-only uiState view of it.
     */
    private val _uiState = MutableStateFlow(DescriptionsUiState())
    val uiState: StateFlow<DescriptionsUiState> = _uiState.asStateFlow()

    /** Paginated Room items, cached in the ViewModel scope. */
    val pagedItems: Flow<PagingData<ProductDescriptionEntity>> =
        Pager(PagingConfig(pageSize = 50, enablePlaceholders = false)) { repository.productDescriptionsPagingSource() }
            .flow
            .cachedIn(viewModelScope)

    init { loadStoredCount() }

    /**
     * Runs once from init and copies the current state, so only storedCount changes.
     */
    private fun loadStoredCount() = viewModelScope.launch {
        val count = repository.countStoredDescriptions()
        _uiState.value = _uiState.value.copy(storedCount = count)
    }

    fun downloadDescriptions() {
        // Calls made while a download is running are ignored, so repeated taps do not start
        // parallel collections.
        if (_uiState.value.isLoading) return
        viewModelScope.launch {
            // Replaces the whole state instead of copying it, so values from an earlier run or
            // from loadStoredCount are reset to the ones passed here.
            _uiState.value = DescriptionsUiState(true, false, null, null, 0, 0, 0)
            // A Page value keeps loading on and updates the counts. A Done value replaces the
            // running count with totalSaved. An Error value keeps the partial counts next to the
            // message.
            repository.downloadDescriptionsFlow().collect { progress ->
                _uiState.value = when (progress) {
                    is DownloadProgress.Page -> _uiState.value.copy(
                        totalExpected = progress.totalExpected,
                        downloadedCount = progress.downloadedSoFar,
                        currentPage     = progress.pageNumber
                    )
                    is DownloadProgress.Done -> _uiState.value.copy(
                        isLoading     = false,
                        isSuccess     = true,
                        downloadedCount = progress.totalSaved
                    )
                    is DownloadProgress.Error -> _uiState.value.copy(
                        isLoading    = false,
                        isSuccess    = false,
                        errorMessage = progress.message
                    )
                }
            }
        }
    }
}

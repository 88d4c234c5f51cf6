/*
 * Keeps a paged list of the user's shopping applications in one StateFlow of immutable UI state,
 * fetched 20 rows per page from the API service. Construction starts a refresh, which cancels any
 * running load-more job and replaces the list with page 1. loadMore appends the next page only
 * when more remain and nothing is loading, while deleteApplication drops one row locally once the
 * server confirms. Each action sets its busy flag, then clears it on success or failure and stores
 * the error text; clearError and clearMessage let the screen dismiss shown text.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.model.ShoppingApplicationResponse
import com.welbenex.vision.app.network.ApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * 我提交的供货申请列表 ViewModel。
 * 支持刷新、加载更多、删除申请。
 */
data class MyShoppingApplicationsUiState(
    val list: List<ShoppingApplicationResponse> = emptyList(),
    val currentPage: Int = 0,
    val hasMore: Boolean = false,
    val refreshing: Boolean = false,
    val loadMoreLoading: Boolean = false,
    val deletingId: Int? = null,
    val errorMessage: String? = null,
    val message: String? = null
)

class MyShoppingApplicationsViewModel : ViewModel() {

    private val apiService = ApiClient.apiService

    private val _uiState = MutableStateFlow(MyShoppingApplicationsUiState())
    val uiState: StateFlow<MyShoppingApplicationsUiState> = _uiState.asStateFlow()

    private var loadMoreJob: Job? = null

    init {
        refresh()
    }

    /** 刷新：从第 1 页重新加载 */
    fun refresh() {
        // Cancelling first stops an older page from being appended onto the fresh page-1 list,
        // since the cancelled job's ensureActive checks then discard its result.
        loadMoreJob?.cancel()
        loadMoreJob = null
        viewModelScope.launch {
            _uiState.update { it.copy(refreshing = true, loadMoreLoading = false, errorMessage = null) }
            apiService.getMyShoppingApplications(1, 20)
                .onSuccess { resp ->
                    val paged = resp.data
                    val data = paged?.data ?: emptyList()
                    val meta = paged?.meta
                    // For example, currentPage 1 with lastPage 3 gives true, while missing meta
                    // gives false, which blocks further loadMore calls.
                    val hasMore = meta != null && meta.currentPage < meta.lastPage
                    _uiState.update {
                        it.copy(
                            refreshing = false,
                            list = data,
                            currentPage = 1,
                            hasMore = hasMore,
                            errorMessage = null
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        // On failure the list and page number stay as they were, so rows already
                        // shown remain.
                        it.copy(refreshing = false, errorMessage = e.message ?: "加载失败")
                    }
                }
        }
    }

    /** 加载更多：仅当 hasMore 且非 refreshing/loadMoreLoading 时请求下一页 */
    fun loadMore() {
        val current = _uiState.value
        // The guard and nextPage both use this snapshot, so after page 2 has loaded the request
        // asks for page 3.
        if (current.loadMoreLoading || !current.hasMore || current.refreshing) return
        loadMoreJob = viewModelScope.launch {
            _uiState.update { it.copy(loadMoreLoading = true, errorMessage = null) }
            val nextPage = current.currentPage + 1
            apiService.getMyShoppingApplications(nextPage, 20)
                .onSuccess { resp ->
                    val paged = resp.data
                    val data = paged?.data ?: emptyList()
                    val meta = paged?.meta
                    val hasMore = meta != null && meta.currentPage < meta.lastPage
                    // If refresh cancelled this job while the request ran, this throws and the
                    // stale page is never written.
                    ensureActive()
                    _uiState.update {
                        // Appending to the list inside update uses the latest state rather than
                        // the snapshot, so rows changed meanwhile, such as by a delete, are kept.
                        it.copy(
                            loadMoreLoading = false,
                            list = it.list + data,
                            currentPage = nextPage,
                            hasMore = hasMore,
                            errorMessage = null
                        )
                    }
                }
                .onFailure { e ->
                    ensureActive()
                    _uiState.update {
                        it.copy(loadMoreLoading = false, errorMessage = e.message ?: "加载失败")
                    }
                }
        }
    }

    /** 删除申请；已有删除进行中时忽略新的请求 */
    fun deleteApplication(id: Int) {
        // Only one delete runs at a time, and deletingId holds the id of the row being deleted.
        if (_uiState.value.deletingId != null) return
        viewModelScope.launch {
            _uiState.update { it.copy(deletingId = id, errorMessage = null) }
            apiService.deleteShoppingApplication(id)
                .onSuccess {
                    // Filtering the current list by id keeps rows loaded in the meantime, and an
                    // id that is no longer present leaves the list unchanged.
                    _uiState.update {
                        it.copy(
                            deletingId = null,
                            list = it.list.filter { app -> app.id != id },
                            message = "删除成功"
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(deletingId = null, errorMessage = e.message ?: "删除失败")
                    }
                }
        }
    }

    fun clearError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    fun clearMessage() {
        _uiState.update { it.copy(message = null) }
    }
}

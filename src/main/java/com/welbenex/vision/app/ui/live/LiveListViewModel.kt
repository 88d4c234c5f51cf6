/*
 * Keeps a paged list of live items as a StateFlow for the UI. On creation it first shows the
 * cached first page, then fetches page 1 from the network. refresh replaces the list with page 1,
 * and loadMore appends the next page of 20. refreshGeneration ties the two together: loadMore
 * records it before its request and throws away a page that arrives after a newer refresh has
 * reset the list.
 */
package com.welbenex.vision.app.ui.live

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.store.LiveListStore
import com.welbenex.vision.app.network.ApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LiveListViewModel(application: Application) : AndroidViewModel(application) {

    private val apiService = ApiClient.apiService

    /**
     * Only refresh increments this; loadMore compares it to decide whether its result is stale.
     */
    private var refreshGeneration = 0

    private val _uiState = MutableStateFlow(LiveListUiState())
    val uiState: StateFlow<LiveListUiState> = _uiState.asStateFlow()

    init {
        // 先尝试加载缓存
        viewModelScope.launch {
            val cached = LiveListStore.getFirstPage()
            if (cached != null && cached.isNotEmpty()) {
                _uiState.update { it.copy(list = cached) }
            }
            // 再加载最新数据
            refresh()
        }
    }

    // 刷新列表（重置分页）
    fun refresh() {
        // This is incremented synchronously, before the coroutine starts, so any loadMore request
        // already in flight sees a mismatch when it completes.
        refreshGeneration++
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }

            apiService.getLives(1, 20, type = "sort_order")
                .onSuccess { response ->
                    val list = response.data?.data ?: emptyList()
                    val meta = response.data?.meta
                    // If meta shows currentPage 1 and lastPage 3, hasMore is true; a response
                    // without meta gives false, which makes loadMore return early.
                    val hasMore = meta != null && meta.currentPage < meta.lastPage
                    // An empty page is not cached, so the previously stored first page stays
                    // available for the next start.
                    if (list.isNotEmpty()) {
                        LiveListStore.saveFirstPage(list)
                    }
                    _uiState.update {
                        it.copy(
                            list = list,
                            currentPage = 1,
                            hasMore = hasMore,
                            isLoading = false,
                            error = null
                        )
                    }
                }
                .onFailure { e: Throwable ->
                    _uiState.update { it.copy(isLoading = false, error = e.message ?: "加载失败") }
                }
        }
    }

    // 加载更多
    fun loadMore() {
        val state = _uiState.value
        // The check skips the call while a load-more is marked running or after the last page.
        if (state.loadMoreLoading || !state.hasMore) return
        val generation = refreshGeneration

        viewModelScope.launch {
            _uiState.update { it.copy(loadMoreLoading = true) }

            // The page number comes from the state captured at call time: with currentPage 2, page
            // 3 is requested.
            apiService.getLives(state.currentPage + 1, 20, type = "sort_order")
                .onSuccess { response ->
                    if (generation != refreshGeneration) {
                        // A refresh started after this call, so the page belongs to the old list;
                        // only the loading flag is cleared.
                        _uiState.update { it.copy(loadMoreLoading = false) }
                        return@onSuccess
                    }
                    val list = response.data?.data ?: emptyList()
                    val meta = response.data?.meta
                    val hasMore = meta != null && meta.currentPage < meta.lastPage
                    // The new items are appended to the latest list, while currentPage is derived
                    // from the captured state.
                    _uiState.update {
                        it.copy(
                            list = it.list + list,
                            currentPage = state.currentPage + 1,
                            hasMore = hasMore,
                            loadMoreLoading = false
                        )
                    }
                }
                .onFailure { e: Throwable ->
                    _uiState.update { it.copy(loadMoreLoading = false, error = e.message) }
                }
        }
    }

    // 清除错误
    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }
}

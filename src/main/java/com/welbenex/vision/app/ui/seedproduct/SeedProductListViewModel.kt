/*
 * Keeps the state of a paged product list in a StateFlow and fills it from one of two endpoints.
 * Search, platform and cloud actions first write their filters into the state and then call
 * refresh. refresh reloads page 1 from a snapshot of that state, while loadMore appends the next
 * page. A shared loadToken lets each finished request check whether a newer refresh has started
 * since, and drop its result if so.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.model.SeedProduct
import com.welbenex.vision.app.network.ApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// 商品列表状态；用 loadToken 丢弃过期的刷新/加载更多结果。
class SeedProductListViewModel : ViewModel() {
    private val apiService = ApiClient.apiService
    private val _uiState = MutableStateFlow(SeedProductListUiState())
    val uiState: StateFlow<SeedProductListUiState> = _uiState.asStateFlow()

    /**
     * Only refresh increments this. loadMore reads it without changing it, so a later refresh also
     * discards any loadMore still in flight.
     */
    private var loadToken = 0

    init {
        refresh()
    }

    fun updateSearchInput(text: String) {
        _uiState.update { it.copy(searchInput = text) }
    }

    fun submitSearch() {
        // The trimmed text goes back into the input too, so submitting " abc " shows and applies
        // "abc".
        val q = _uiState.value.searchInput.trim()
        _uiState.update { it.copy(searchInput = q, appliedSearch = q) }
        refresh()
    }

    fun clearSearch() {
        _uiState.update {
            it.copy(appliedSearch = "", searchInput = "")
        }
        refresh()
    }

    /** 再次点击当前已选平台则取消该筛选 */
    fun togglePlatformFilter(platformSource: Int) {
        _uiState.update { s ->
            val next = if (s.appliedPlatformSource != platformSource || s.cloudSelected) {
                platformSource
            } else {
                null
            }
            // The list is reset only when leaving cloud mode, so life products are not shown under
            // a platform filter while the refresh runs.
            val clearList = s.cloudSelected
            s.copy(
                cloudSelected = false,
                appliedPlatformSource = next,
                list = if (clearList) emptyList() else s.list,
                page = if (clearList) 1 else s.page,
                hasMore = if (clearList) true else s.hasMore,
                error = null
            )
        }
        refresh()
    }

    /** 切换云平台筛选：选中后改拉生活商品列表，并清除平台筛选 */
    fun toggleCloudFilter() {
        // Both directions clear the platform filter and the list, because the two modes load from
        // different endpoints.
        _uiState.update { s ->
            val next = !s.cloudSelected
            s.copy(
                cloudSelected = next,
                appliedPlatformSource = null,
                list = emptyList(),
                page = 1,
                hasMore = true,
                error = null
            )
        }
        refresh()
    }

    fun refresh() {
        val token = ++loadToken
        viewModelScope.launch {
            // The snapshot is read after the caller's own update, so the fetch uses the filters
            // that were just applied.
            val snapshot = _uiState.value
            _uiState.update {
                it.copy(
                    refreshing = true,
                    loadMoreLoading = false,
                    error = null
                )
            }
            fetchPage(snapshot, 1)
                .onSuccess { result ->
                    if (token != loadToken) return@launch
                    _uiState.update {
                        it.copy(
                            refreshing = false,
                            list = result.first,
                            page = 1,
                            hasMore = result.second,
                            error = null
                        )
                    }
                }
                .onFailure { e ->
                    if (token != loadToken) return@launch
                    _uiState.update {
                        it.copy(
                            refreshing = false,
                            error = e.message ?: "加载失败"
                        )
                    }
                }
        }
    }

    fun loadMore() {
        val s = _uiState.value
        // The guard stops overlapping page loads, paging past the end, and appending during a
        // refresh.
        if (s.loadMoreLoading || !s.hasMore || s.refreshing) return
        val token = loadToken
        viewModelScope.launch {
            // The page number and filters come from the state read before launch, not from any
            // later change.
            val nextPage = s.page + 1
            _uiState.update { it.copy(loadMoreLoading = true, error = null) }
            fetchPage(s, nextPage)
                .onSuccess { result ->
                    if (token != loadToken) return@launch
                    _uiState.update {
                        it.copy(
                            loadMoreLoading = false,
                            list = it.list + result.first,
                            page = nextPage,
                            hasMore = result.second,
                            error = null
                        )
                    }
                }
                .onFailure { e ->
                    if (token != loadToken) return@launch
                    _uiState.update {
                        it.copy(
                            loadMoreLoading = false,
                            error = e.message ?: "加载更多失败"
                        )
                    }
                }
        }
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    private suspend fun fetchPage(
        state: SeedProductListUiState,
        page: Int
    ): Result<Pair<List<SeedProduct>, Boolean>> {
        if (state.cloudSelected) {
            // Life items are converted with asSeedProductCard. When response fields are missing,
            // the requested page, PAGE_SIZE and a total of 0 are passed to lifeProductHasMore
            // instead.
            return apiService.getLifeProducts(page, PAGE_SIZE).map { paginated ->
                val items = paginated.data?.list?.map { it.asSeedProductCard() } ?: emptyList()
                val hasMore = lifeProductHasMore(
                    paginated.data?.page ?: page,
                    paginated.data?.pageSize ?: PAGE_SIZE,
                    paginated.data?.total ?: 0
                )
                items to hasMore
            }
        }
        // A blank search is sent as null rather than as an empty query.
        val q = state.appliedSearch.takeIf { it.isNotBlank() }
        return apiService.getSeedProducts(
            page = page,
            pageSize = PAGE_SIZE,
            search = q,
            platformSource = state.appliedPlatformSource
        ).map { paginated ->
            val items = paginated.data?.data ?: emptyList()
            val meta = paginated.data?.meta
            // Without meta, paging stops. With currentPage 2 and lastPage 3, more pages are
            // reported.
            val hasMore = if (meta != null) meta.currentPage < meta.lastPage else false
            items to hasMore
        }
    }

    private companion object {
        /**
         * Both endpoints are requested with this page size.
         */
        const val PAGE_SIZE = 20
    }
}

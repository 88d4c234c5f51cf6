/*
 * Loads a paged list of seed orders for each tab from the API and exposes it as a read-only
 * StateFlow of MySeedOrdersUiState. refresh fetches page 1 for the selected tab and the state's
 * current role, replacing that tab's list, while loadMore appends the next page. Both read the tab
 * index before launching, so a late response still lands in the tab that asked for it even if the
 * user has switched tabs. All tabs share one errorMessage, which is cleared when each request
 * starts and by clearError.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.network.ApiService

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MySeedOrdersViewModel : ViewModel() {
    private val apiService = ApiClient.apiService
    private val _uiState = MutableStateFlow(MySeedOrdersUiState())
    val uiState: StateFlow<MySeedOrdersUiState> = _uiState.asStateFlow()

    init {
        refresh()
    }

    fun selectTab(tab: Int) {
        _uiState.update { it.copy(selectedTab = tab) }
        val currentTab = _uiState.value.currentTab
        // A tab that already holds data or is mid-refresh is not reloaded, so switching back to it
        // keeps its list.
        if (!currentTab.dataLoaded && !currentTab.refreshing) refresh()
    }

    fun refresh() {
        val role = _uiState.value.currentRole
        // Read before launching so the result updates this tab, not whichever tab is selected when
        // the response arrives.
        val targetTab = _uiState.value.selectedTab
        viewModelScope.launch {
            updateTab(targetTab) { it.copy(refreshing = true) }
            _uiState.update { it.copy(errorMessage = null) }
            apiService.getMySeedOrders(page = 1, perPage = 20, role = role)
                .onSuccess {
                    val data = it.data?.data ?: emptyList()
                    val meta = it.data?.meta
                    // More pages exist only when meta is present and the current page is below the
                    // last, e.g. page 1 of 3 gives true, while missing meta gives false.
                    val has = meta != null && meta.currentPage < meta.lastPage
                    // Replaces the list and resets page to 1, discarding any pages loaded earlier.
                    updateTab(targetTab) { cur -> cur.copy(list = data, page = 1, hasMore = has, refreshing = false, dataLoaded = true) }
                }
                .onFailure {
                    // The existing list is kept on failure; only the spinner flag is cleared.
                    updateTab(targetTab) { cur -> cur.copy(refreshing = false) }
                    _uiState.update { cur -> cur.copy(errorMessage = it.message ?: "加载失败") }
                }
        }
    }

    fun loadMore() {
        val s = _uiState.value
        val targetTab = s.selectedTab
        val tab = s.currentTab
        val role = s.currentRole
        // Prevents overlapping requests and requests past the last page.
        if (tab.loadMoreLoading || !tab.hasMore || tab.refreshing) return
        viewModelScope.launch {
            // Based on the page read when the call was made, e.g. page 2 requests page 3.
            val nextPage = tab.page + 1
            updateTab(targetTab) { it.copy(loadMoreLoading = true) }
            _uiState.update { it.copy(errorMessage = null) }
            apiService.getMySeedOrders(page = nextPage, perPage = 20, role = role)
                .onSuccess {
                    val data = it.data?.data ?: emptyList()
                    val meta = it.data?.meta
                    val has = meta != null && meta.currentPage < meta.lastPage
                    // Appends to the list as it is when the response arrives, so rows already
                    // shown stay in place.
                    updateTab(targetTab) { cur -> cur.copy(list = cur.list + data, page = nextPage, hasMore = has, loadMoreLoading = false) }
                }
                .onFailure {
                    updateTab(targetTab) { cur -> cur.copy(loadMoreLoading = false) }
                    _uiState.update { cur -> cur.copy(errorMessage = it.message ?: "加载更多失败") }
                }
        }
    }

    fun clearError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    // Tab 1 holds the seed orders; any other tab holds the buyer orders.
    private fun updateTab(tab: Int, transform: (SeedOrdersTabState) -> SeedOrdersTabState) {
        _uiState.update { s ->
            if (tab == 1) s.copy(seed = transform(s.seed)) else s.copy(buyer = transform(s.buyer))
        }
    }
}

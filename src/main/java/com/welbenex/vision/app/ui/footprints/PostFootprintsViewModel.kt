/*
 * Pages through post footprints from a shared repository instance and exposes them as one
 * StateFlow of UI state. The first page loads when the view model is created. Refresh restarts at
 * page 1, and loadMore appends the next page; the state's page field always holds the next page to
 * request. Each load raises loading flags first and clears them on success or failure. A click
 * stores a navigation target in state, and the screen must reset it with clearNavigation.
 */
package com.welbenex.vision.app.ui.footprints

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.model.PostFootprintItem
import com.welbenex.vision.app.data.repository.PostFootprintsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PostFootprintsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = PostFootprintsRepository.getInstance(application)

    private val _uiState = MutableStateFlow(PostFootprintsUiState())
    val uiState: StateFlow<PostFootprintsUiState> = _uiState.asStateFlow()

    init {
        load(isRefresh = true)
    }

    fun refresh() = load(isRefresh = true)

    fun loadMore() {
        val state = _uiState.value
        // Any load in flight blocks another request, so repeated scroll triggers cannot fetch the
        // same page twice; once hasMore is false, paging stops.
        if (state.hasMore && !state.isLoadingMore && !state.isLoading && !state.isRefreshing) {
            load(isRefresh = false)
        }
    }

    private fun load(isRefresh: Boolean) {
        viewModelScope.launch {
            // Page stays as it is until page 1 arrives, so a failed refresh keeps list and page
            // together.
            val currentPage = if (isRefresh) 1 else _uiState.value.page

            _uiState.update {
                if (isRefresh) {
                    // Full-screen loading only when nothing is shown yet; otherwise pull-to-refresh
                    it.copy(
                        isLoading = it.items.isEmpty(),
                        isRefreshing = it.items.isNotEmpty(),
                        errorMsg = null,
                    )
                } else {
                    // Loading more keeps the current items visible and only clears the previous
                    // error.
                    it.copy(isLoadingMore = true, errorMsg = null)
                }
            }

            // On failure, items and page stay unchanged, so a retry asks for the same page again.
            repository.getFootprints(page = currentPage, pageSize = 20)
                .onSuccess { result ->
                    _uiState.update { state ->
                        // A later page that no longer follows the list (a refresh landed first) is
                        // dropped.
                        if (!isRefresh && state.page != currentPage) return@update state.copy(isLoadingMore = false)
                        // Page 1 just arrived on a refresh, so the next page is 2. After page 3 is
                        // appended, page becomes 4.
                        val merged = if (isRefresh) result.items else state.items + result.items
                        state.copy(
                            items          = merged,
                            page           = if (isRefresh) 2 else state.page + 1,
                            hasMore        = result.hasMore,
                            isLoading      = false,
                            isRefreshing   = false,
                            isLoadingMore  = false,
                            isInitialized  = true,
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update { state ->
                        state.copy(
                            isLoading     = false,
                            isRefreshing  = false,
                            isLoadingMore = false,
                            errorMsg      = e.message ?: "加载失败",
                        )
                    }
                }
        }
    }

    fun onFootprintClick(item: PostFootprintItem) {
        // The target stays in state until clearNavigation runs, so a collector that reads it again
        // would navigate twice.
        _uiState.update { it.copy(navigateToDetailId = item.post.id, navigateToDetailType = item.post.type) }
    }

    fun clearNavigation() {
        _uiState.update { it.copy(navigateToDetailId = null, navigateToDetailType = null) }
    }
}

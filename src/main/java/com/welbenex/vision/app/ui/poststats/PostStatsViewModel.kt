/*
 * Holds the statistics screen for one post as a single immutable state flow that is only ever
 * replaced through copies. Changing the post through init resets the state and starts three
 * independent coroutines: post detail, the overall summary and the first page of the selected
 * metric. Each metric keeps its own paged tab state in a map. Metric results also write their
 * counts back into the summary, and a summary load pushes its counts into every tab, so the
 * summary and the tabs stay in step.
 */
package com.welbenex.vision.app.ui.poststats

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.welbenex.vision.app.data.model.PostStatsMetric
import com.welbenex.vision.app.data.repository.PostRepository
import com.welbenex.vision.app.data.repository.PostStatsRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PostStatsViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = PostStatsRepository.getInstance(application)
    private val postRepository = PostRepository.getInstance(application)
    private val _uiState = MutableStateFlow(PostStatsUiState())
    val uiState: StateFlow<PostStatsUiState> = _uiState.asStateFlow()

    fun init(postId: Int, initialMetric: PostStatsMetric = PostStatsMetric.VIEWS) {
        // For the same post with a summary already loaded, the existing tabs are kept; only the
        // metric switch and a missing post detail are handled.
        if (_uiState.value.postId == postId && _uiState.value.summary != null) {
            if (_uiState.value.selectedMetric != initialMetric) selectMetric(initialMetric)
            if (_uiState.value.post == null) loadPost()
            return
        }
        // A new post starts from a fresh state, so tabs and pages from the previous post are never
        // mixed in.
        _uiState.value = PostStatsUiState(postId = postId, selectedMetric = initialMetric)
        loadPost()
        loadSummary()
        loadMetric(resetPage = true)
    }

    fun selectMetric(metric: PostStatsMetric) {
        if (_uiState.value.selectedMetric == metric) return
        _uiState.update { it.copy(selectedMetric = metric) }
        // A tab that already holds data is shown from memory; only a missing tab or one without
        // data fetches page 1.
        if (_uiState.value.tabs[metric]?.isDataLoaded != true) loadMetric(resetPage = true)
    }

    /**
     * Only the selected metric is reloaded; other tabs keep their earlier items until they are
     * reselected after init.
     */
    fun refresh() {
        loadPost()
        loadSummary()
        loadMetric(resetPage = true)
    }

    private fun loadPost() {
        val postId = _uiState.value.postId ?: return
        viewModelScope.launch {
            // The cached detail is shown first and replaced once the network refresh succeeds; a
            // failed refresh leaves the cached value.
            val cached = postRepository.getPostDetailOnce(postId)
            if (cached != null) _uiState.update { it.copy(post = cached) }
            postRepository.refreshPostDetail(postId).onSuccess { post ->
                _uiState.update { it.copy(post = post) }
            }
        }
    }

    fun loadMore() {
        val metric = _uiState.value.selectedMetric
        val tab = _uiState.value.tabs[metric] ?: return
        // Prevents overlapping requests for the same tab and requests past the last page.
        if (!tab.hasMore || tab.isLoadingMore || tab.isLoading || tab.isRefreshing) return
        loadMetric(resetPage = false)
    }

    private fun loadSummary() {
        val postId = _uiState.value.postId ?: return
        viewModelScope.launch {
            // The loading flag is set only when no summary is shown yet, so a refresh keeps the
            // old numbers visible.
            _uiState.update { it.copy(isSummaryLoading = it.summary == null, summaryError = null) }
            repository.getSummary(postId)
                .onSuccess { summary ->
                    _uiState.update { state ->
                        state.copy(
                            isSummaryLoading = false,
                            summary = summary,
                            summaryError = null,
                            tabs = state.tabs.toMutableMap().apply {
                                // Every metric gets its counts, which creates default tab states
                                // for metrics not yet opened.
                                PostStatsMetric.entries.forEach { metric ->
                                    put(metric, (get(metric) ?: PostStatsTabState()).copy(summary = summary.countsOf(metric)))
                                }
                            }
                        )
                    }
                }
                .onFailure { throwable ->
                    _uiState.update { it.copy(isSummaryLoading = false, summaryError = throwable.message ?: "加载统计失败") }
                }
        }
    }

    private fun loadMetric(resetPage: Boolean) {
        val postId = _uiState.value.postId ?: return
        val metric = _uiState.value.selectedMetric
        viewModelScope.launch {
            // The metric is captured before launching, so the result lands in the tab that asked
            // for it even if the user switches tabs meanwhile.
            val current = _uiState.value.tabs[metric] ?: PostStatsTabState()
            val page = if (resetPage) 1 else current.page
            // An empty tab shows the full loading state, while a tab with items shows refreshing
            // over them.
            updateTab(metric) { tab ->
                if (resetPage) tab.copy(isLoading = tab.items.isEmpty(), isRefreshing = tab.items.isNotEmpty(), error = null)
                else tab.copy(isLoadingMore = true, error = null)
            }
            // Results that arrive after init has switched to another post are discarded.
            repository.getMetricDetails(postId, metric, page = page, pageSize = 20)
                .onSuccess { result ->
                    if (_uiState.value.postId != postId) return@onSuccess
                    // page holds the next page to request: after page 1 it becomes 2, loadMore
                    // then requests 2 and sets it to 3.
                    updateTab(metric) { tab ->
                        tab.copy(
                            isLoading = false, isRefreshing = false, isLoadingMore = false,
                            isDataLoaded = true, summary = result.summary,
                            items = if (resetPage) result.items else tab.items + result.items,
                            page = if (resetPage) 2 else tab.page + 1,
                            hasMore = result.hasMore, error = null
                        )
                    }
                    // A summary not loaded yet stays null here; loadSummary fills it later.
                    _uiState.update { state ->
                        state.copy(summary = state.summary?.withMetric(metric, result.summary) ?: state.summary)
                    }
                }
                .onFailure { throwable ->
                    if (_uiState.value.postId != postId) return@onFailure
                    // Items and page are left unchanged, so the next loadMore retries the same
                    // page.
                    updateTab(metric) { tab ->
                        tab.copy(isLoading = false, isRefreshing = false, isLoadingMore = false, error = throwable.message ?: "加载失败")
                    }
                }
        }
    }

    /**
     * Runs inside update so the transform always applies to the latest state, and creates a
     * default tab when none exists.
     */
    private fun updateTab(metric: PostStatsMetric, transform: (PostStatsTabState) -> PostStatsTabState) {
        _uiState.update { state ->
            val current = state.tabs[metric] ?: PostStatsTabState()
            state.copy(tabs = state.tabs.toMutableMap().apply { put(metric, transform(current)) })
        }
    }
}

/*
 * Holds one metric tab's paged list state: its summary counts, the loaded items, the next page
 * number, and flags for initial load, refresh, load-more and errors.
 */
package com.welbenex.vision.app.ui.poststats

import com.welbenex.vision.app.data.model.PostStatsItem
import com.welbenex.vision.app.data.model.PostStatsMetricCounts

data class PostStatsTabState(
    val summary: PostStatsMetricCounts = PostStatsMetricCounts(),
    val items: List<PostStatsItem> = emptyList(),
    val page: Int = 1,
    val hasMore: Boolean = true,
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val isDataLoaded: Boolean = false,
    val error: String? = null,
)

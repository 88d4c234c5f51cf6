/*
 * Holds the post-stats screen state: the post with its summary loading and error status, the
 * selected metric, and one PostStatsTabState per metric.
 */
package com.welbenex.vision.app.ui.poststats

import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.model.PostStatsMetric
import com.welbenex.vision.app.data.model.PostStatsSummary

data class PostStatsUiState(
    val postId: Int? = null,
    val selectedMetric: PostStatsMetric = PostStatsMetric.VIEWS,
    val post: Post? = null,
    val summary: PostStatsSummary? = null,
    val isSummaryLoading: Boolean = false,
    val summaryError: String? = null,
    val tabs: Map<PostStatsMetric, PostStatsTabState> = PostStatsMetric.entries.associateWith { PostStatsTabState() },
)

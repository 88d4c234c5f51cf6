/*
 * Groups the counts for four post metrics: views, likes, favorites and comments.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.Serializable

/**
 * Any metric absent from the serialized input falls back to empty counts.
 */
@Serializable
data class PostStatsSummary(
    val views: PostStatsMetricCounts = PostStatsMetricCounts(),
    val likes: PostStatsMetricCounts = PostStatsMetricCounts(),
    val favorites: PostStatsMetricCounts = PostStatsMetricCounts(),
    val comments: PostStatsMetricCounts = PostStatsMetricCounts()
)

/*
 * Maps each metric to its field in the summary: countsOf reads that field, and withMetric returns
 * a copy with only that field replaced. Both use exhaustive when expressions, so a new metric
 * value cannot compile until it is mapped in each.
 */
package com.welbenex.vision.app.ui.poststats

import com.welbenex.vision.app.data.model.PostStatsMetric
import com.welbenex.vision.app.data.model.PostStatsMetricCounts
import com.welbenex.vision.app.data.model.PostStatsSummary

internal fun PostStatsSummary.countsOf(metric: PostStatsMetric): PostStatsMetricCounts = when (metric) {
    PostStatsMetric.VIEWS -> views
    PostStatsMetric.LIKES -> likes
    PostStatsMetric.FAVORITES -> favorites
    PostStatsMetric.COMMENTS -> comments
}

internal fun PostStatsSummary.withMetric(metric: PostStatsMetric, counts: PostStatsMetricCounts): PostStatsSummary = when (metric) {
    PostStatsMetric.VIEWS -> copy(views = counts)
    PostStatsMetric.LIKES -> copy(likes = counts)
    PostStatsMetric.FAVORITES -> copy(favorites = counts)
    PostStatsMetric.COMMENTS -> copy(comments = counts)
}

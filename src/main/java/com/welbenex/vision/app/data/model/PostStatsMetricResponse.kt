/*
 * One post metric's serialized counts, which default to empty, plus a required paginated list of
 * items.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PostStatsMetricResponse(
    val summary: PostStatsMetricCounts = PostStatsMetricCounts(),
    val items: PaginatedResponse<PostStatsItem>
)

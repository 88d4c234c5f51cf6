/*
 * Per-period metric totals; absent JSON fields deserialize as zero.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PostStatsMetricCounts(
    val today: Int = 0,
    val week: Int = 0,
    val month: Int = 0,
    val all: Int = 0
)

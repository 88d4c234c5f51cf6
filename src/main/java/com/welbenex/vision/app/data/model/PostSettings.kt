/*
 * Post sort setting; a missing sort field decodes as HOT_SCORE.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PostSettings(
    val sort: String = PostSort.HOT_SCORE
)

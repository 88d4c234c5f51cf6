/*
 * Pairs an optional InFeedAd with a Post read from the target_post key; a missing key leaves its
 * field null.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InFeedAdPayload(
    val ad: InFeedAd? = null,
    @SerialName("target_post")
    val targetPost: Post? = null
)

/*
 * Serializable tag record; a missing use_count key decodes as zero.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Tag(
    val id: Int,
    val name: String,
    @SerialName("use_count")
    val useCount: Int = 0
)

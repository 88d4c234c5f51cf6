package com.welbenex.vision.app.data.model

import kotlinx.serialization.Serializable

/**
 * 话题模型
 */
@Serializable
data class Topic(
    val id: Int,
    val name: String
)

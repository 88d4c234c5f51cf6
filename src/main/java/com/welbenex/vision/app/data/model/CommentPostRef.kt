package com.welbenex.vision.app.data.model

import kotlinx.serialization.Serializable

/** Post reference: id with optional title and type. */
@Serializable
data class CommentPostRef(
    val id: Int,
    val title: String? = null,
    val type: String? = null,
)

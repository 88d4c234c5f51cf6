/*
 * Reorders tags so that the id-0 tag comes first, and adds a default one when it is missing.
 */
package com.welbenex.vision.app.ui.discover

import com.welbenex.vision.app.data.model.Tag

private val RECOMMENDED_TAG = Tag(0, "推荐", 0)

/** 保证 id 为 0 的“推荐”标签排在首位，缺少时补上。 */
internal fun tagsWithRecommendedFirst(tags: List<Tag>): List<Tag> {
    if (tags.isEmpty()) return listOf(RECOMMENDED_TAG)
    val recommended = tags.firstOrNull { it.id == 0 }
    return if (recommended != null) {
        // Only the first id-0 tag is kept; any later tags with id 0 are dropped.
        listOf(recommended) + tags.filter { it.id != 0 }
    } else {
        listOf(RECOMMENDED_TAG) + tags
    }
}

/**
 * Gives the extension a different JVM name, because it has the same JVM signature as the top-level
 * function.
 */
@JvmName("orderedWithRecommendedFirst")
internal fun List<Tag>.tagsWithRecommendedFirst(): List<Tag> = tagsWithRecommendedFirst(this)

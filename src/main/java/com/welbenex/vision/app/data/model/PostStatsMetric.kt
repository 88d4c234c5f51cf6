/*
 * Stats metrics paired with API keys and labels, plus lookups from strings.
 */
package com.welbenex.vision.app.data.model

enum class PostStatsMetric(val apiValue: String, val label: String) {
    VIEWS("views", "浏览"),
    LIKES("likes", "点赞"),
    FAVORITES("favorites", "收藏"),
    COMMENTS("comments", "评论");

    companion object {
        /**
         * Null or unknown values fall back to VIEWS.
         */
        fun fromApiValue(value: String?): PostStatsMetric =
            entries.firstOrNull { it.apiValue == value } ?: VIEWS

        /**
         * Unmatched types give null; "reply" and "comment" both map to COMMENTS.
         */
        fun fromNotificationType(type: String): PostStatsMetric? = when (type) {
            "like" -> LIKES
            "favorite" -> FAVORITES
            "reply", "comment" -> COMMENTS
            else -> null
        }
    }
}

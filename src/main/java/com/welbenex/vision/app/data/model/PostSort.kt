/*
 * Holds the two accepted sort keys and coerces arbitrary input to one of them.
 */
package com.welbenex.vision.app.data.model

object PostSort {
    const val HOT_SCORE = "hot_score"
    const val PUBLISHED_AT = "published_at"

    /**
     * Null, empty or unknown values all fall back to HOT_SCORE, e.g. "newest" gives "hot_score".
     */
    fun normalize(value: String?): String {
        return if (value == PUBLISHED_AT) PUBLISHED_AT else HOT_SCORE
    }
}

/*
 * Decodes one page of a list response for any item type, and since both fields have defaults, an
 * empty JSON object decodes to an empty list with no meta.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 分页响应：data 为当前页列表；缺少 meta 时视为最后一页
 */
@Serializable
data class PaginatedResponse<T>(
    val data: List<T> = emptyList(),
    val meta: Meta? = null
) {
    /**
     * Both page numbers lack defaults, so a meta object missing either key fails to decode instead
     * of falling back to a value.
     */
    @Serializable
    data class Meta(
        @SerialName("current_page") val currentPage: Int,
        @SerialName("last_page") val lastPage: Int
    )
}

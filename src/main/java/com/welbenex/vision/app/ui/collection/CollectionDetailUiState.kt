package com.welbenex.vision.app.ui.collection

import com.welbenex.vision.app.data.model.Collection
import com.welbenex.vision.app.data.model.Post

/**
 * 合集详情 UI 状态；picker* 为「添加作品」选择器的状态，error 两者共用
 */
data class CollectionDetailUiState(
    val collection: Collection? = null,
    val posts: List<Post> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val currentPage: Int = 1,
    val hasMorePages: Boolean = false,
    val hasLoaded: Boolean = false,
    val error: String? = null,
    val showAddPostPicker: Boolean = false,
    val pickerPosts: List<Post> = emptyList(),
    val pickerPage: Int = 1,
    val pickerHasMore: Boolean = true,
    val pickerIsLoading: Boolean = false,
    val pickerIsRefreshing: Boolean = false,
    val pickerLoadingMore: Boolean = false,
    val pickerQuery: String = "",
    val pickerActionLoadingIds: Set<Int> = emptySet(),
)

/*
 * Holds immutable screen state for a paged list of post footprints, covering its loading phases,
 * errors and a pending navigation target.
 */
package com.welbenex.vision.app.ui.footprints

import com.welbenex.vision.app.data.model.PostFootprintItem

/**
 * The defaults describe an empty, uninitialized first page that assumes more items may exist.
 */
data class PostFootprintsUiState(
    val items: List<PostFootprintItem> = emptyList(),
    val page: Int = 1,
    val hasMore: Boolean = true,
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val isInitialized: Boolean = false,
    val errorMsg: String? = null,
    val navigateToDetailId: Int? = null,
    val navigateToDetailType: String? = null
)

package com.welbenex.vision.app.ui.collection

import com.welbenex.vision.app.data.model.Collection

/**
 * 集合列表 UI 状态
 */
data class CollectionListUiState(
    val collections: List<Collection> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val isCreating: Boolean = false,
    val isDeleting: Boolean = false,
    val isUpdating: Boolean = false,
    val currentPage: Int = 1,
    val hasMorePages: Boolean = false,
    val needsReload: Boolean = false,
    val isLoaded: Boolean = false,
    val errorMessage: String? = null,
    val createSuccess: Boolean = false,
    val deleteSuccess: Boolean = false,
    val updateSuccess: Boolean = false,
)

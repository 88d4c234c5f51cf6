package com.welbenex.vision.app.ui.discover

import com.welbenex.vision.app.data.model.Tag

// Data class for UI state
data class DiscoverUiState(
    val tags: List<Tag> = emptyList(),
    val selectedTag: Tag? = null,
    val postSort: String = "hot_score",
    val isLoadingTags: Boolean = false,
    val error: String? = null,
    // Drawer state
    val drawerOpen: Boolean = false,
    val drawerTags: List<Tag> = emptyList(),
    val drawerPage: Int = 1,
    val drawerHasMorePages: Boolean = true,
    val drawerLoading: Boolean = false,
    val drawerRefreshing: Boolean = false,
    val drawerLoadingMore: Boolean = false,
)

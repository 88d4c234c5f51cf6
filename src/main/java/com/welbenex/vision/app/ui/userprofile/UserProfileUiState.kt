/*
 * Holds the profile screen's state as one value whose defaults describe a screen before any load:
 * no user, no notes, page 1, and more pages assumed.
 */
package com.welbenex.vision.app.ui.userprofile

import com.welbenex.vision.app.data.model.Collection
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.model.User

/**
 * As a data class, a change is made by copy() with the changed fields, and equality compares every
 * field.
 */
data class UserProfileUiState(
    val user: User? = null,
    val notes: List<Post> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val currentPage: Int = 1,
    val hasMorePages: Boolean = true,
    val isDataLoaded: Boolean = false,
    val error: String? = null,
    val isFollowing: Boolean = false,
    val followLoading: Boolean = false,
    // 收藏夹列表
    val collections: List<Collection> = emptyList(),
    // 当前选中的收藏夹ID
    val selectedCollectionId: Int? = null
)

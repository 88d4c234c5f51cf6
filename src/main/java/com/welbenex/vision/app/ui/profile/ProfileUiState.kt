/*
 * Holds the whole screen state of a user profile as one immutable value: the user, the selected
 * tab, and five separately paged post or comment lists. The lists are notes, comments, favorites,
 * liked posts, and notes filtered by the selected collection. Each list keeps its own page number,
 * more-pages flag, loading, refreshing and load-more flags, and loaded flag, so one list can page
 * or refresh while another is idle. Because it is a data class, copy() can produce the next state
 * with only one list's fields changed.
 */
package com.welbenex.vision.app.ui.profile

import com.welbenex.vision.app.data.model.Collection
import com.welbenex.vision.app.data.model.Comment
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.model.User

/**
 * A default instance has no user and empty lists. Every page counter starts at 1 and every
 * more-pages flag starts true, so no list counts as exhausted until one of its pages has been
 * fetched. All nullable ids, nav targets, toasts and errors default to null.
 */
data class ProfileUiState(
    val user: User? = null,
    val notes: List<Post> = emptyList(),
    val selectedTab: ProfileTab = ProfileTab.NOTES,
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val currentPage: Int = 1,
    val hasMorePages: Boolean = true,
    val error: String? = null,
    val notesLoaded: Boolean = false,
    val comments: List<Comment> = emptyList(),
    val commentsCurrentPage: Int = 1,
    val commentsHasMorePages: Boolean = true,
    val commentsLoading: Boolean = false,
    val commentsRefreshing: Boolean = false,
    val commentsLoadingMore: Boolean = false,
    val commentsLoaded: Boolean = false,
    val deletingCommentId: Int? = null,
    val selectedCommentId: Int? = null,
    val commentsError: String? = null,
    val commentNavPostId: Int? = null,
    val commentNavPostType: String? = null,
    val commentToast: String? = null,
    val favorites: List<Post> = emptyList(),
    val favoritesLoading: Boolean = false,
    val favoritesRefreshing: Boolean = false,
    val favoritesLoadingMore: Boolean = false,
    val favoritesCurrentPage: Int = 1,
    val favoritesHasMorePages: Boolean = true,
    val favoritesLoaded: Boolean = false,
    val favoriteCheckingPostId: Int? = null,
    val favoriteToast: String? = null,
    val favoriteNavPostId: Int? = null,
    val favoriteNavPostType: String? = null,
    val likedPosts: List<Post> = emptyList(),
    val likedLoading: Boolean = false,
    val likedRefreshing: Boolean = false,
    val likedLoadingMore: Boolean = false,
    val likedCurrentPage: Int = 1,
    val likedHasMorePages: Boolean = true,
    val likedDataLoaded: Boolean = false,
    // 收藏合集相关状态
    val collections: List<Collection> = emptyList(),
    val selectedCollectionId: Int? = null,
    val collectionFilteredNotes: List<Post> = emptyList(),
    val collectionFilteredPage: Int = 1,
    val collectionFilteredHasMorePages: Boolean = true,
    val collectionFilteredLoading: Boolean = false,
    val collectionFilteredRefreshing: Boolean = false,
    val collectionFilteredLoadingMore: Boolean = false,
    val collectionFilteredDataLoaded: Boolean = false
)

/*
 * Holds the screen state for swiping through posts, their comments and their reply threads, with
 * loading, paging, ownership and feed-origin values. Every field is a val, so a change means a new
 * instance, for example built with copy.
 */
package com.welbenex.vision.app.ui.videodetail

import com.welbenex.vision.app.data.model.Comment
import com.welbenex.vision.app.data.model.InFeedAdPayload
import com.welbenex.vision.app.data.model.Post

/**
 * The defaults start the state as loading, with page 1 and more pages assumed.
 */
data class VideoDetailUiState(
    val posts: List<Post> = emptyList(),
    val initialIndex: Int = 0,
    val currentIndex: Int = 0,
    val isLoading: Boolean = true,
    val error: String? = null,
    val isFollowing: Boolean = false,
    val inFeedAd: InFeedAdPayload? = null,
    val comments: List<Comment> = emptyList(),
    val commentsLoading: Boolean = false,
    val expandedReplyCommentIds: Set<Int> = emptySet(),
    val addCommentError: String? = null,
    val toastMessage: String? = null,
    val hasMorePages: Boolean = true,
    val currentPage: Int = 1,
    val isLoadingMore: Boolean = false,
    val isFromMyNotes: Boolean = false,
    val isFromMyFavorites: Boolean = false,
    val isOwnPost: Boolean = false,
    val isDeleting: Boolean = false,
    val currentUserId: Int? = null,
    val feedFrom: String? = null,
    val feedTagId: Int? = null,
    val feedTagName: String? = null,
    val feedUserId: Int? = null,
) {
    /**
     * getOrNull yields null rather than throwing when currentIndex is out of range, as with the
     * default empty posts at index 0.
     */
    val currentPost: Post? get() = posts.getOrNull(currentIndex)
}

package com.welbenex.vision.app.ui.postdetail

import com.welbenex.vision.app.data.model.Comment
import com.welbenex.vision.app.data.model.Post

/**
 * UI state for the PostDetail screen.
 */
data class PostDetailUiState(
    val post: Post? = null,
    val comments: List<Comment> = emptyList(),
    val isLoading: Boolean = true,
    val isFollowing: Boolean = false,
    val commentsLoading: Boolean = false,
    val expandedReplyCommentIds: Set<Int> = emptySet(),
    val addCommentError: String? = null,
    val toastMessage: String? = null,
    /** True when loaded data came from local cache. */
    val isFromCache: Boolean = false,
    /** True when the open post was authored by the signed-in user. */
    val isOwnPost: Boolean = false,
    /** True while a delete-post request is in-flight. */
    val isDeleting: Boolean = false,
    /** Signed-in user's id. */
    val currentUserId: Int? = null
)

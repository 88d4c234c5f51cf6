/*
 * Immutable snapshot of the live detail screen: the list of lives, the shown position, its
 * comments, like and follow data, loading flags and one-off messages.
 */
package com.welbenex.vision.app.ui.live

import com.welbenex.vision.app.data.model.Live
import com.welbenex.vision.app.data.model.LiveComment

data class LiveDetailUiState(
    val lives: List<Live> = emptyList(),
    val currentIndex: Int = 0,
    val comments: List<LiveComment> = emptyList(),
    val isCommentsLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val isLoading: Boolean = false,
    val isNotFound: Boolean = false,
    val likeCount: Int = 0,
    val viewerId: Int? = null,
    val isFollowing: Boolean = false,
    val followLoading: Boolean = false,
    val isEnded: Boolean = false,
    val endReason: String? = null,
    val toastMessage: String? = null,
    val errorMessage: String? = null,
)

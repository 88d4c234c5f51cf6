package com.welbenex.vision.app.ui.greeting

import com.welbenex.vision.app.data.model.Comment
import com.welbenex.vision.app.data.model.DailyGreetingPayload

/**
 * 每日问候 UI State
 * greeting 为问候+内容完整视图来源
 */
data class DailyGreetingUiState(
    val isLoading: Boolean = true,
    val greeting: DailyGreetingPayload? = null,
    val loadError: String? = null,
    val likeCount: Int = 0,
    val collectCount: Int = 0,
    val commentCount: Int = 0,
    val isLiked: Boolean = false,
    val isCollected: Boolean = false,
    val comments: List<Comment> = emptyList(),
    val isLoadingComments: Boolean = false,
    val addCommentError: String? = null,
    val toastMessage: String? = null,
)

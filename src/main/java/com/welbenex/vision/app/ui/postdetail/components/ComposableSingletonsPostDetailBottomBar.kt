/*
 * Defines three PostDetailBottomBar calls with fixed arguments, each wrapped as a composable
 * lambda. Every call passes no-op callbacks, so clicks change nothing. They differ only in their
 * counts, liked state and style, and all three leave the item uncollected.
 */
package com.welbenex.vision.app.ui.postdetail.components

import androidx.compose.runtime.Composable

// Sample bottom bars with fixed counts and no-op callbacks
internal val bottomBarDefaultSample: @Composable () -> Unit = {
        PostDetailBottomBar(
        likeCount = 195840,
        isLiked = false,
        commentCount = 51,
        isCollected = false,
        collectCount = 28,
        onCommentClick = {},
        onLikeClick = {},
        onCollectClick = {},
        onCommentInputClick = {},
        style = BottomBarStyle.Default,
    )
    }

/**
 * Keeps the default sample's comment and collect counts, but shows a liked state with 424 likes in
 * the VideoDetail style.
 */
internal val bottomBarVideoDetailSample: @Composable () -> Unit = {
        PostDetailBottomBar(
        likeCount = 424,
        isLiked = true,
        commentCount = 51,
        isCollected = false,
        collectCount = 28,
        onCommentClick = {},
        onLikeClick = {},
        onCollectClick = {},
        onCommentInputClick = {},
        style = BottomBarStyle.VideoDetail,
    )
    }

/**
 * Every count is zero and nothing is liked or collected, so this shows the VideoDetail style for a
 * post with no activity.
 */
internal val bottomBarEmptySample: @Composable () -> Unit = {
        PostDetailBottomBar(
        likeCount = 0,
        isLiked = false,
        commentCount = 0,
        isCollected = false,
        collectCount = 0,
        onCommentClick = {},
        onLikeClick = {},
        onCollectClick = {},
        onCommentInputClick = {},
        style = BottomBarStyle.VideoDetail,
    )
    }

package com.welbenex.vision.app.ui.followlist

import com.welbenex.vision.app.data.model.User

/**
 * 关注/粉丝列表页面 UI 状态
 */
data class FollowListUiState(
    val selectedTab: Int = 0,
    // 关注列表
    val followings: List<User> = emptyList(),
    val followingsPage: Int = 1,
    val followingsHasMore: Boolean = true,
    val followingsLoading: Boolean = false,
    val followingsRefreshing: Boolean = false,
    val followingsLoadingMore: Boolean = false,
    val followingsDataLoaded: Boolean = false,
    // 粉丝列表
    val followers: List<User> = emptyList(),
    val followersPage: Int = 1,
    val followersHasMore: Boolean = true,
    val followersLoading: Boolean = false,
    val followersRefreshing: Boolean = false,
    val followersLoadingMore: Boolean = false,
    val followersDataLoaded: Boolean = false,
    // 正在关注/取消关注的用户 ID
    val followLoadingUserId: Int? = null,
    val errorMessage: String? = null
)

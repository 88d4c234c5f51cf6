/*
 * Holds one immutable snapshot of the following screen: followed users with their loading and
 * error state, plus the drawer's open, refresh and paging flags.
 */
package com.welbenex.vision.app.ui.following

import com.welbenex.vision.app.data.model.User

data class FollowingUiState(
    val followings: List<User> = emptyList(),
    val selectedUser: User? = null,
    val isLoadingFollowings: Boolean = false,
    val followingsError: String? = null,
    val drawerOpen: Boolean = false,
    val drawerRefreshing: Boolean = false,
    val drawerLoading: Boolean = false,
    val drawerLoadingMore: Boolean = false,
    val drawerPage: Int = 1,
    val drawerHasMorePages: Boolean = true,
)

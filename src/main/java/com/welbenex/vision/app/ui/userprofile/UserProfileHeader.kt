/*
 * Supplies two pieces of a user profile page. One is a header that adapts the shared profile
 * header to the viewer's own profile or someone else's. The other is a grid-item entry that builds
 * a note cell and invokes it with the grid scope and the item index.
 */
package com.welbenex.vision.app.ui.userprofile

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.ui.profile.components.ProfileHeader

/** 用户主页头部：复用 [ProfileHeader]，本人主页显示编辑入口，他人主页显示关注按钮。 */
@Composable
internal fun UserProfileHeader(
    user: User,
    isFollowing: Boolean,
    followLoading: Boolean,
    isOwnProfile: Boolean,
    onFollowClick: () -> Unit,
    onShareClick: () -> Unit,
    onCopyVisionId: () -> Unit,
    onFollowingClick: () -> Unit,
    onFollowersClick: () -> Unit
) {
    // Edit and follow buttons are mutually exclusive: for any isOwnProfile value exactly one of
    // the two flags is true.
    ProfileHeader(
        user = user,
        showEditButton = isOwnProfile,
        showFollowButton = !isOwnProfile,
        isFollowing = isFollowing,
        followLoading = followLoading,
        onShare = onShareClick,
        onFollow = onFollowClick,
        onCopyVisionId = onCopyVisionId,
        onFollowingClick = onFollowingClick,
        onFollowersClick = onFollowersClick
    )
}

/** 笔记网格的一格：交给 [UserProfileNoteCell]。 */
@Composable
internal fun LazyGridItemScope.UserProfileNotesItem(
    items: List<Post>,
    index: Int,
    onPostClick: (Post) -> Unit,
    state: UserProfileUiState,
    onLoadMore: () -> Unit
) = UserProfileNoteCell(items, onPostClick, state, onLoadMore)(this, index)

/*
 * Wraps the profile header in a full-width column, keeping the user, follow state and click
 * callbacks as constructor values and passing them straight through to UserProfileHeader when
 * Content is composed.
 */
package com.welbenex.vision.app.ui.userprofile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.welbenex.vision.app.data.model.User

private class UserProfileHeaderItem(
    private val user: User,
    private val isFollowing: Boolean,
    private val followLoading: Boolean,
    private val isOwnProfile: Boolean,
    private val onFollowClick: () -> Unit,
    private val onCopyVisionId: () -> Unit,
    private val onFollowingClick: () -> Unit,
    private val onFollowersClick: () -> Unit,
    private val showShareSheet: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            // Share is the one input not passed through: the header's share click sets the shared
            // showShareSheet state to true, so the caller holding that same MutableState sees the
            // change.
            UserProfileHeader(
                user = user,
                isFollowing = isFollowing,
                followLoading = followLoading,
                isOwnProfile = isOwnProfile,
                onFollowClick = onFollowClick,
                onShareClick = { showShareSheet.value = true },
                onCopyVisionId = onCopyVisionId,
                onFollowingClick = onFollowingClick,
                onFollowersClick = onFollowersClick
            )
        }
    }
}

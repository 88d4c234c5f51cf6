/*
 * Builds the profile top bar's trailing actions as a row: a share button that sets the shared
 * showShareSheet state to true, followed by a follow button shown only when isOwnProfile is false.
 */
package com.welbenex.vision.app.ui.userprofile

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class UserProfileTopBarActions(
    private val isOwnProfile: Boolean,
    private val isFollowing: Boolean,
    private val followLoading: Boolean,
    private val onFollowClick: () -> Unit,
    private val showShareSheet: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        Row(
            modifier = Modifier.padding(end = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // As in the header item, share only sets showShareSheet, so both share buttons act
            // through the same state.
            IconButton(
                onClick = { showShareSheet.value = true }
            ) {
                Icon(
                    Icons.Default.Share,
                    contentDescription = "分享"
                )
            }
            // On the user's own profile only the share button appears, and isFollowing,
            // followLoading and onFollowClick go unused.
            if (!isOwnProfile) {
                UserProfileStickyFollowButton(
                    isFollowing = isFollowing,
                    followLoading = followLoading,
                    onClick = onFollowClick,
                    modifier = Modifier.padding(end = 8.dp)
                )
            }
        }
    }
}

/*
 * Renders one row of a follow list: the user's avatar, display name and post and follower counts,
 * plus a follow control on the right. The two flags isFollowing and isFollowedBy are folded once
 * into a relationship state. That state then picks the button label, its fill or outline, and its
 * text color. Taps on the row go to onUserClick and taps on the button go to onFollowClick. While
 * followLoading is true, a spinner replaces the button.
 */
package com.welbenex.vision.app.ui.followlist

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.ui.common.CachedAvatarImage
import com.welbenex.vision.app.ui.theme.brandRed

@Composable
fun UserFollowItem(
    user: User,
    followLoading: Boolean,
    onUserClick: () -> Unit,
    onFollowClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Uses name only when it is not blank, then nickname, then an empty string. For example, name
    // "  " with nickname "Ann" gives "Ann". A blank nickname is kept as it is.
    val displayName = user.name?.takeIf { it.isNotBlank() } ?: user.nickname ?: ""
    // The flags are nullable, so comparing with true treats null as false. This makes both
    // booleans below mutually exclusive.
    val isMutualFollow = user.isFollowing == true && user.isFollowedBy == true
    val isFollowedByOnly = user.isFollowedBy == true && user.isFollowing != true
    // A user you follow one way gets the following label. The else branch covers every case with
    // no follow in either direction.
    val followButtonText = when {
        isMutualFollow -> "互相关注"
        user.isFollowing == true -> "已关注"
        isFollowedByOnly -> "回关"
        else -> "关注"
    }

    // The inner follow Box has its own clickable. A tap on it fires onFollowClick, while the rest
    // of the row fires onUserClick.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onUserClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Passes the signed URL when there is one, otherwise the raw avatar value, otherwise an
        // empty string.
        CachedAvatarImage(
            avatarKey = user.avatar,
            avatarUrl = user.avatarSigned ?: user.avatar ?: "",
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape),
            size = 48.dp,
            contentDescription = displayName
        )
        Spacer(modifier = Modifier.width(12.dp))
        // The weight takes all width left after the 48dp avatar and 12dp spacer. The nested
        // weighted Row then pushes the follow control to the trailing edge.
        Row(
            modifier = Modifier
                .weight(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    Text(
                        text = displayName,
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                    Text(
                        text = "作品 ${user.postCount} | 粉丝 ${user.followerCount}",
                        style = MaterialTheme.typography.bodySmall,
                        color = Color.Gray
                    )
                }
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // While loading, no clickable Box is composed, so repeated follow taps cannot be
                // sent until the flag clears.
                if (followLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = brandRed
                    )
                } else {
                    val buttonShape = RoundedCornerShape(16.dp)

                    // There is one style per relationship state: grey fill for mutual or following,
                    // red outline for followed-by-only, and solid red otherwise.
                    val backgroundModifier = if (user.isFollowing == true) {
                        Modifier.background(
                            color = Color.Gray.copy(alpha = 0.3f),
                            shape = buttonShape
                        )
                    } else if (isFollowedByOnly) {
                        Modifier.border(
                            width = 1.dp,
                            color = brandRed,
                            shape = buttonShape
                        )
                    } else {
                        Modifier.background(
                            color = brandRed,
                            shape = buttonShape
                        )
                    }

                    // Clipping before clickable keeps the press ripple inside the rounded shape.
                    // Padding after clickable makes the padded area part of the tap target.
                    Box(
                        modifier = backgroundModifier
                            .clip(buttonShape)
                            .clickable(onClick = onFollowClick)
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // The text color is paired with the chosen background. It is onSurface on
                        // grey, red on the red outline, and white on the solid red fill, so the
                        // label stays readable in each state.
                        Text(
                            text = followButtonText,
                            style = MaterialTheme.typography.bodyMedium,
                            color = if (user.isFollowing == true) {
                                MaterialTheme.colorScheme.onSurface
                            } else if (isFollowedByOnly) {
                                brandRed
                            } else {
                                Color.White
                            }
                        )
                    }
                }
            }
        }
    }
}

/** 关注/粉丝列表的一行：[loadingUserId] 等于该用户时显示关注按钮的加载态。 */
@Composable
internal fun FollowUserItem(
    user: User,
    loadingUserId: Int?,
    onUserClick: (User) -> Unit,
    onFollowClick: (User) -> Unit
) {
    UserFollowItem(
        user = user,
        followLoading = loadingUserId == user.id,
        onUserClick = { onUserClick(user) },
        onFollowClick = { onFollowClick(user) }
    )
}

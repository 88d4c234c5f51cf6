/*
 * Draws a horizontally scrolling strip of user avatars with short names so the caller can pick one
 * user. The caller owns the selection: each item only compares its user's id with selectedUser's
 * id to decide the name colour, and reports taps through onUserSelected. Avatars load
 * asynchronously through the request built by buildAvatarImageRequest.
 */
package com.welbenex.vision.app.ui.following

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.ui.common.buildAvatarImageRequest
import com.welbenex.vision.app.ui.theme.brandRed

/**
 * Holds no state of its own; when selectedUser is null no item is highlighted.
 */
@Composable
fun FollowingUserRow(
    users: List<User>,
    selectedUser: User?,
    onUserSelected: (User) -> Unit,
    modifier: Modifier = Modifier
) {
    // Read once in composable scope and shared by every item's image request.
    val context = LocalContext.current
    LazyRow(
        modifier = modifier.padding(vertical = 12.dp),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Keying by id keeps each item's composition tied to its user when the list changes;
        // LazyRow requires unique keys, so two users with the same id would fail at runtime.
        items(users, key = { it.id }) { user ->
            val isSelected = selectedUser?.id == user.id
            // The name shows at most six characters, and a non-null nickname wins over name, so
            // the nickname "Alexandra" is shown as "Alexan". The second image argument falls back
            // from avatarSigned to avatar.
            Column(
                modifier = Modifier
                    .clickable {
                        // Tapping the user that is already selected does nothing
                        if (!isSelected) onUserSelected(user)
                    }
                    .padding(4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 头像
                AsyncImage(
                    model = buildAvatarImageRequest(
                        context,
                        user.avatar,
                        user.avatarSigned ?: user.avatar ?: "",
                        112
                    ),
                    contentDescription = user.nickname ?: user.name,
                    modifier = Modifier
                        .size(56.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
                
                // 名称
                Text(
                    text = user.nickname?.take(6) ?: user.name.take(6),
                    style = MaterialTheme.typography.bodySmall,
                    color = if (isSelected) brandRed else MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier.padding(top = 6.dp)
                )
            }
        }
    }
}

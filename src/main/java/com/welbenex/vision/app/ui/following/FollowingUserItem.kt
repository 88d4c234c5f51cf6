/*
 * Renders one row of a lazy user list with a circular avatar and the display name, reporting taps
 * through onUserSelected. It also asks for the next page through onLoadMore when the row for the
 * last loaded user is composed and more remain.
 */
package com.welbenex.vision.app.ui.following

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.ui.common.buildAvatarImageRequest

internal class FollowingUserItem(
    private val items: List<User>,
    private val onUserSelected: (User) -> Unit,
    private val users: List<User>,
    private val hasMore: Boolean,
    private val onLoadMore: () -> Unit,
    private val context: Context
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The row's user is read from items, while the end-of-list check below compares against
        // users.
        val user = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onUserSelected(user) }
                .padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val request = buildAvatarImageRequest(
                context = context,
                avatarKey = user.avatar,
                avatarUrl = user.avatarSigned ?: user.avatar ?: "",
                sizePx = 96
            )
            // The nickname serves as the accessibility description, falling back to name, so it
            // matches the text shown beside the image.
            AsyncImage(
                model = request,
                contentDescription = user.nickname ?: user.name,
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )
            Text(
                text = user.nickname ?: user.name,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge
            )
        }

        // This check runs during composition, so onLoadMore fires each time this row composes
        // while hasMore is true; users.last() throws NoSuchElementException if users is empty.
        if (user.id == users.last().id && hasMore) {
            onLoadMore()
        }
    }
}

/*
 * Draws one clickable row of the drawer's user list, with a round avatar and the user's display
 * name, and asks for the next page when the row's user is the last loaded user. The row reads its
 * user from items by index, but the load-more check compares against the last entry of users. Both
 * lists must therefore stay in step for paging to fire.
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

internal class FollowingDrawerUserItem(
    private val items: List<User>,
    private val onUserSelected: (User) -> Unit,
    private val users: List<User>,
    private val hasMore: Boolean,
    private val onLoadMore: () -> Unit,
    private val context: Context
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException if index is outside items.
        val user = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = { onUserSelected(user) })
                .padding(12.dp),

            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The avatar URL falls back from the signed URL to the raw avatar key, and then to an
            // empty string. It is requested at 96 px and shown in a 48 dp circle with a centre
            // crop.
            AsyncImage(
                model = buildAvatarImageRequest(
                    context = context,
                    avatarKey = user.avatar,

                    avatarUrl = user.avatarSigned ?: user.avatar ?: "",
                    sizePx = 96
                ),
                contentDescription = user.nickname ?: user.name,
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )
            // The nickname takes precedence, and the name is shown when the nickname is null; the
            // image description uses the same choice.
            Text(
                text = user.nickname ?: user.name,

                color = MaterialTheme.colorScheme.onSurface,

                style = MaterialTheme.typography.bodyLarge
            )
        }


        // Reaching the last user triggers loading the next page
        if (user.id == users.last().id && hasMore) {
            // This runs as part of composition, so it fires each time this row is composed while
            // hasMore is true. users must be non-empty here, because last() throws on an empty
            // list.
            onLoadMore()
        }
    }
}

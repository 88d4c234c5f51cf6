/*
 * Shows a horizontally scrolling row of blogger avatars, each a round cached image above its
 * nickname, composing only the visible entries.
 */
package com.welbenex.vision.app.ui.home.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.data.model.Blogger
import com.welbenex.vision.app.ui.common.CachedAvatarImage

@Composable
fun BloggerList(
    bloggers: List<Blogger>,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is kept and gets 12dp vertical padding; the 16dp content padding
    // insets the first and last items without clipping the scroll area.
    LazyRow(
        modifier = modifier.padding(vertical = 12.dp),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Keying by id keeps each item tied to its blogger when the list reorders; ids must be
        // unique, because LazyRow rejects duplicate keys.
        items(bloggers, key = { it.id }) { blogger ->
            Column(
                modifier = Modifier.padding(4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Crop fills the 56dp square, so the circular clip has no empty edges.
                CachedAvatarImage(
                    avatarKey = blogger.avatarKey,
                    avatarUrl = blogger.avatarUrl,
                    modifier = Modifier
                        .clip(CircleShape),
                    size = 56.dp,
                    contentScale = ContentScale.Crop,
                    contentDescription = blogger.nickname
                )
                Text(
                    text = blogger.nickname,
                    modifier = Modifier.padding(top = 6.dp),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurface
                )
            }
        }
    }
}

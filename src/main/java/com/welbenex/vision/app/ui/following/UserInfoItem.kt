package com.welbenex.vision.app.ui.following

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.ui.common.CachedAvatarImage

/**
 * 关注抽屉中的一行：头像和昵称，整行点击选中该用户。
 */
@Composable
fun UserInfoItem(
    user: User,
    onAvatarClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onAvatarClick)
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        CachedAvatarImage(
            avatarKey = user.avatar,
            avatarUrl = user.avatarSigned ?: user.avatar ?: "",
            modifier = Modifier.clip(CircleShape),
            size = 48.dp,
            contentDescription = user.nickname ?: user.name
        )
        Text(
            text = user.nickname ?: user.name,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}

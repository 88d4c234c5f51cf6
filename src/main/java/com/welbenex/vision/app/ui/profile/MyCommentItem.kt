package com.welbenex.vision.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.data.model.Comment
import com.welbenex.vision.app.ui.common.CachedAvatarImage
import com.welbenex.vision.app.ui.theme.textSecondary
import com.welbenex.vision.app.util.RelativeTimeUtils

/**
 * 「我的评论」一行：评论者头像与昵称、时间、评论内容（回复时带被回复人），以及所属帖子标题。
 * 点头像或昵称打开评论者主页，点被回复人打开其主页。
 */
@Composable
internal fun MyCommentItem(
    comment: Comment,
    onNavigateToUserProfile: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    val author = comment.user
    Column(modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CachedAvatarImage(
                avatarKey = author.avatar,
                avatarUrl = author.avatarSigned ?: author.avatar ?: "",
                modifier = Modifier.clip(CircleShape).clickable { onNavigateToUserProfile(author.id) },
                size = 32.dp,
                contentDescription = author.nickname ?: author.name
            )
            Spacer(modifier = Modifier.width(8.dp))
            Column {
                Text(
                    text = author.nickname?.takeIf { it.isNotBlank() } ?: author.name,
                    modifier = Modifier.clickable { onNavigateToUserProfile(author.id) },
                    style = MaterialTheme.typography.bodyMedium
                )
                Text(
                    text = RelativeTimeUtils.formatRelative(comment.createdAt).toString(),
                    style = MaterialTheme.typography.bodySmall,
                    color = textSecondary
                )
            }
        }
        Row(modifier = Modifier.padding(top = 6.dp)) {
            // 回复他人时先显示「回复 @昵称」
            comment.replyToUser?.let { target ->
                Text(
                    text = "回复 @${target.nickname ?: target.name}：",
                    modifier = Modifier.clickable { onNavigateToUserProfile(target.id) },
                    color = textSecondary,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
            Text(text = comment.content, style = MaterialTheme.typography.bodyLarge)
        }
        comment.post?.let { post ->
            Text(
                text = "帖子：" + (post.title?.takeIf { it.isNotBlank() } ?: "#${post.id}"),
                modifier = Modifier
                    .padding(top = 6.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(6.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                color = textSecondary,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

package com.welbenex.vision.app.ui.postdetail.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.data.model.Blogger
import com.welbenex.vision.app.ui.common.CachedAvatarImage
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.textSecondary

/**
 * 顶部栏标题：作者头像、昵称，以及关注按钮（未关注为品牌红，已关注为灰色描边）
 */
@Composable
internal fun PostDetailTopBarTitle(
    onAuthorClick: (() -> Unit)?,
    showFollowButton: Boolean,
    onFollowClick: () -> Unit,
    isFollowing: Boolean,
    author: Blogger
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // 没有点击回调时头像和昵称不可点
        val authorModifier = if (onAuthorClick != null) Modifier.clickable(onClick = onAuthorClick) else Modifier
        CachedAvatarImage(
            avatarKey = author.avatarKey,
            avatarUrl = author.avatarUrl,
            contentDescription = null,
            modifier = Modifier.clip(CircleShape).then(authorModifier),
            size = 32.dp
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = author.nickname,
            style = MaterialTheme.typography.titleSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f, fill = false).then(authorModifier)
        )
        if (showFollowButton) {
            Spacer(Modifier.width(8.dp))
            OutlinedButton(
                onClick = onFollowClick,
                modifier = Modifier.height(28.dp),
                shape = RoundedCornerShape(14.dp),
                contentPadding = PaddingValues(horizontal = 12.dp),
                border = BorderStroke(1.dp, if (isFollowing) textSecondary else brandRed),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = if (isFollowing) textSecondary else brandRed)
            ) {
                Text(text = if (isFollowing) "已关注" else "关注", style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}

/** 顶部栏的返回、分享、更多图标 */
@Composable
internal fun NavigationIcon() = backIcon()

@Composable
internal fun ShareIcon() = shareIcon()

@Composable
internal fun MenuIcon() = moreIcon()

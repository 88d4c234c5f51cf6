/*
 * Draws the bottom action bar of a post detail screen: a tappable comment-entry pill, then like,
 * collect and comment buttons. The caller owns all state. Counts and the liked and collected flags
 * come in as parameters, and each tap only calls a callback, so the bar changes only when the
 * caller passes new values. BottomBarStyle picks one of two color sets at the top of
 * PostDetailBottomBar, and those colors are passed down to the pill and to each ActionButton.
 * ActionButton picks its colors from isActive and shows either a formatted count or a text label.
 */
package com.welbenex.vision.app.ui.postdetail.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.textSecondary
import com.welbenex.vision.app.util.CountFormatUtils

/**
 * 帖子详情页面 - APP 样式底部操作栏组件
 */
@Composable
fun PostDetailBottomBar(
    likeCount: Int,
    isLiked: Boolean,
    collectCount: Int,
    isCollected: Boolean,
    commentCount: Int,
    onCommentInputClick: () -> Unit,
    onLikeClick: () -> Unit,
    onCollectClick: () -> Unit,
    onCommentClick: () -> Unit,
    style: BottomBarStyle = BottomBarStyle.Default,
    modifier: Modifier = Modifier
) {
    // Each color is picked from style on every recomposition. These when expressions have no else
    // branch, so a new BottomBarStyle entry will not compile until every block handles it. Default
    // reads MaterialTheme, so it follows the app theme, while VideoDetail uses fixed colors
    // whatever the theme is.
    val barColor = when (style) {
        BottomBarStyle.Default -> MaterialTheme.colorScheme.surface
        BottomBarStyle.VideoDetail -> Color.Black
    }
    val pillColor = when (style) {
        BottomBarStyle.Default -> MaterialTheme.colorScheme.surfaceContainerHighest
        BottomBarStyle.VideoDetail -> Color(0xFF2C2C2E)
    }
    val pillBorderColor = when (style) {
        BottomBarStyle.Default -> MaterialTheme.colorScheme.outlineVariant
        BottomBarStyle.VideoDetail -> Color.White.copy(alpha = 0.2f)
    }
    val pillTextColor = when (style) {
        BottomBarStyle.Default -> MaterialTheme.colorScheme.onSurfaceVariant
        BottomBarStyle.VideoDetail -> Color.White.copy(alpha = 0.7f)
    }
    val actionIconColor = when (style) {
        BottomBarStyle.Default -> textSecondary
        BottomBarStyle.VideoDetail -> Color.White
    }
    // activeColor only colors the count text; the active icon tint is always brandRed, passed on
    // its own. So in VideoDetail a liked heart is brandRed while its number stays white.
    val activeColor = when (style) {
        BottomBarStyle.Default -> brandRed
        BottomBarStyle.VideoDetail -> Color.White
    }
    val actionCountColor = when (style) {
        BottomBarStyle.Default -> textSecondary
        BottomBarStyle.VideoDetail -> Color.White
    }

    // The caller's modifier is applied first and fillMaxWidth after it, so the bar always spans
    // the full width. The 8dp shadow sets it apart from the content above.
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = barColor,
        shadowElevation = 8.dp
    ) {
        // The pill has weight(1f), so it takes whatever width is left after the three buttons are
        // measured, with widthIn keeping it at least 96dp. Like and collect switch between a
        // filled and an outlined icon by their flag. The comment button always passes isActive =
        // false, so it never uses the active colors.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // 评论输入框
            Box(
                modifier = Modifier
                    .weight(1f)
                    .widthIn(min = 96.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(pillColor)
                    .border(
                        width = 1.dp,
                        color = pillBorderColor,
                        shape = RoundedCornerShape(20.dp)
                    )
                    .clickable(onClick = onCommentInputClick)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // In the pill's modifier chain, clip comes before background so the fill gets
                // rounded corners, and the border uses the same 20dp shape. clickable comes before
                // padding, so the padded area also calls onCommentInputClick. The pill holds no
                // text field; it only signals the caller.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Edit,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = pillTextColor
                    )
                    // One line with an ellipsis, so when the pill shrinks toward its 96dp minimum
                    // the hint text is cut off instead of wrapping and making the bar taller.
                    Text(
                        text = "写点什么...",
                        color = pillTextColor,
                        style = MaterialTheme.typography.bodyMedium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }

            // 点赞
            ActionButton(
                icon = if (isLiked) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                count = likeCount,
                label = "点赞",
                isActive = isLiked,
                iconActiveColor = brandRed,
                iconInactiveColor = actionIconColor,
                countActiveColor = activeColor,
                countInactiveColor = actionCountColor,
                onClick = onLikeClick,
                modifier = Modifier.widthIn(min = 48.dp)
            )

            // 收藏
            ActionButton(
                icon = if (isCollected) Icons.Filled.Star else Icons.Outlined.StarBorder,
                count = collectCount,
                label = "收藏",
                isActive = isCollected,
                iconActiveColor = brandRed,
                iconInactiveColor = actionIconColor,
                countActiveColor = activeColor,
                countInactiveColor = actionCountColor,
                onClick = onCollectClick,
                modifier = Modifier.widthIn(min = 48.dp)
            )

            // 评论
            ActionButton(
                icon = Icons.Default.ChatBubbleOutline,
                count = commentCount,
                label = "评论",
                isActive = false,
                iconActiveColor = brandRed,
                iconInactiveColor = actionIconColor,
                countActiveColor = activeColor,
                countInactiveColor = actionCountColor,
                onClick = onCommentClick,
                modifier = Modifier.widthIn(min = 48.dp)
            )
        }
    }
}

/**
 * Preview of the Default style. likeCount 88 shows a formatted number, while the zero collect and
 * comment counts show their labels.
 */
@Preview(showBackground = true, name = "Default")
@Composable
private fun PostDetailBottomBarDefaultPreview() {
    // Each preview is wrapped in StarVisionTheme so that the MaterialTheme colors used by the
    // Default style come from the app theme.
    StarVisionTheme {
        PostDetailBottomBar(
            likeCount = 88,
            isLiked = false,
            collectCount = 0,
            isCollected = false,
            commentCount = 0,
            onCommentInputClick = {},
            onLikeClick = {},
            onCollectClick = {},
            onCommentClick = {}
        )
    }
}

/**
 * Both flags are true here, so the heart and star are drawn filled in brandRed while their counts
 * use the white active color of VideoDetail.
 */
@Preview(showBackground = true, name = "VideoDetail Active")
@Composable
private fun PostDetailBottomBarVideoPreview() {
    StarVisionTheme {
        PostDetailBottomBar(
            likeCount = 256,
            isLiked = true,
            collectCount = 12,
            isCollected = true,
            commentCount = 8,
            style = BottomBarStyle.VideoDetail,
            onCommentInputClick = {},
            onLikeClick = {},
            onCollectClick = {},
            onCommentClick = {}
        )
    }
}

/**
 * All counts are 0 and both flags are false, so each button shows its label in the inactive white.
 */
@Preview(showBackground = true, name = "VideoDetail Zero")
@Composable
private fun PostDetailBottomBarVideoZeroPreview() {
    StarVisionTheme {
        PostDetailBottomBar(
            likeCount = 0,
            isLiked = false,
            collectCount = 0,
            isCollected = false,
            commentCount = 0,
            style = BottomBarStyle.VideoDetail,
            onCommentInputClick = {},
            onLikeClick = {},
            onCollectClick = {},
            onCommentClick = {}
        )
    }
}

/**
 * 底部操作按钮
 *
 * @param isActive 是否显示为激活状态（用于点赞、收藏等可切换状态）
 */
@Composable
private fun ActionButton(
    icon: ImageVector,
    count: Int,
    label: String,
    isActive: Boolean,
    iconActiveColor: Color,
    iconInactiveColor: Color,
    countActiveColor: Color,
    countInactiveColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A row with an icon button and a short text beside it, spaced 4dp apart. The modifier comes
    // from PostDetailBottomBar, which sets a 48dp minimum width.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Only the 26dp icon area responds to taps; the count or label text next to it has no
        // click handler.
        IconButton(
            onClick = onClick,
            modifier = Modifier.size(26.dp)
        ) {
            // The tint comes from the colors the caller passes, so this composable holds no theme
            // logic of its own.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                // 激活与非激活状态使用不同颜色
                tint = if (isActive) iconActiveColor else iconInactiveColor
            )
        }
        // 有数字显示数字，无数字显示操作名称
        val displayText = if (count > 0) {
            // Positive counts go through CountFormatUtils.format. A count of 0 or below shows the
            // label instead, so 256 shows the formatted number while 0 shows the label.
            CountFormatUtils.format(count)
        } else {
            label
        }
        // The text color follows isActive just like the icon tint, but from its own pair of
        // colors, which is why the icon and the number can end up in different colors.
        Text(
            text = displayText,
            color = if (isActive) countActiveColor else countInactiveColor,
            style = MaterialTheme.typography.bodySmall,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

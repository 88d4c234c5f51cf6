/*
 * Renders a post's comment section: an optional count header, then a loading spinner, an
 * empty-state message, or each top-level comment followed by an indented block of its replies.
 * CommentList holds no state of its own. The expanded-reply set, loading flag and current-user
 * identity all come from the caller, and every tap, like, author tap, long press and load-more
 * request goes back out through callbacks. CommentItem draws a single comment or reply. On long
 * press it works out whether delete or report is allowed before passing a CommentLongPressContext
 * upward.
 */
package com.welbenex.vision.app.ui.postdetail.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.data.model.Comment
import com.welbenex.vision.app.ui.common.CachedAvatarImage
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.textSecondary
import com.welbenex.vision.app.util.RelativeTimeUtils

/** 评论列表与单条评论；回复超过 3 条时默认折叠 */
@Composable
fun CommentList(
    comments: List<Comment>,
    commentCount: Int,
    expandedReplyCommentIds: Set<Int> = emptySet(),
    onCommentClick: (Comment) -> Unit,
    onCommentLikeClick: (String) -> Unit,
    onAuthorClick: (String) -> Unit = {},
    onLoadMoreReplies: (commentId: Int) -> Unit = {},
    showHeader: Boolean = true,
    commentsLoading: Boolean = false,
    currentUserId: Int? = null,
    isPostByCurrentUser: Boolean = false,
    onCommentLongPress: (CommentLongPressContext) -> Unit = {},
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier.fillMaxWidth()) {
        // The header shows commentCount exactly as passed in; it is not derived from
        // comments.size, so the two can disagree.
        if (showHeader) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "共 $commentCount 条评论",
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSurface
                )
            }
            HorizontalDivider()
        }
        when {
            // Branch order matters: while commentsLoading is true the spinner replaces the list
            // even if comments is non-empty, and the empty message appears only after loading
            // finishes.
            commentsLoading -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            }
            comments.isEmpty() -> {
                Text(
                    text = "还没有评论，快来抢沙发吧~",
                    style = MaterialTheme.typography.bodyMedium,
                    color = textSecondary,
                    modifier = Modifier.padding(16.dp)
                )
            }
            else -> {
                // Each thread is the top-level item, its reply block, then a divider. Likes report
                // ids as String, while onLoadMoreReplies receives the Int id.
                comments.forEach { comment ->
                    CommentItem(
                        comment = comment,
                        onClick = { onCommentClick(comment) },
                        onLikeClick = { onCommentLikeClick(comment.id.toString()) },
                        onAuthorClick = onAuthorClick,
                        currentUserId = currentUserId,
                        isPostByCurrentUser = isPostByCurrentUser,
                        onCommentLongPress = onCommentLongPress
                    )
                    // The expanded set is keyed by top-level comment id and owned by the caller;
                    // nothing here adds to it.
                    val isExpanded = comment.id in expandedReplyCommentIds
                    // Collapsing is decided by replyCount, not replies.size. With replyCount 5 and
                    // not expanded, the first 3 loaded replies show; with replyCount 3 or less, or
                    // once expanded, every reply in the list shows, which may still be fewer than
                    // replyCount.
                    val visibleReplies = if (comment.replyCount > 3 && !isExpanded) {
                        comment.replies.take(3)
                    } else {
                        comment.replies
                    }
                    // The 48dp indent equals the 36dp avatar plus the 12dp spacer, so reply
                    // avatars line up under the parent's text column.
                    Column(modifier = Modifier.padding(start = 48.dp)) {
                        visibleReplies.forEach { reply ->
                            CommentItem(
                                comment = reply,
                                onClick = { onCommentClick(reply) },
                                onLikeClick = { onCommentLikeClick(reply.id.toString()) },
                                onAuthorClick = onAuthorClick,
                                currentUserId = currentUserId,
                                isPostByCurrentUser = isPostByCurrentUser,
                                onCommentLongPress = onCommentLongPress
                            )
                        }
                        // Same condition as the cap above, so the link appears exactly when
                        // replies are being cut. It shows replyCount - 3 (replyCount 7 gives 4).
                        // Tapping only reports the parent id; the list grows only when the caller
                        // passes a new set or new replies.
                        if (comment.replyCount > 3 && !isExpanded) {
                            Text(
                                text = "展开更多回复 (${comment.replyCount - 3})",
                                style = MaterialTheme.typography.bodySmall,
                                color = brandRed,
                                modifier = Modifier
                                    .padding(top = 4.dp, bottom = 8.dp)
                                    .clickable { onLoadMoreReplies(comment.id) }
                            )
                        }
                    }
                    HorizontalDivider()
                }
            }
        }
    }
}

/**
 * The whole row takes the tap and long press, while the avatar and nickname have their own click
 * targets for author navigation.
 */
@Composable
private fun CommentItem(
    comment: Comment,
    onClick: () -> Unit,
    onLikeClick: () -> Unit,
    onAuthorClick: (String) -> Unit = {},
    currentUserId: Int? = null,
    isPostByCurrentUser: Boolean = false,
    onCommentLongPress: (CommentLongPressContext) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Permissions are computed at long-press time. A logged-in user may delete their own comment
    // or any comment on their own post, and may report anyone else's. Example: a post author
    // pressing their own comment gets canDelete true and canReport false. With currentUserId null
    // both are false and the callback is never called. These checks use comment.user.id, while
    // author taps use comment.author.id.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .combinedClickable(
                onLongClick = {
                    val canDelete = currentUserId != null &&
                        (comment.user.id == currentUserId || isPostByCurrentUser)
                    val canReport = currentUserId != null && comment.user.id != currentUserId
                    if (canDelete || canReport) {
                        onCommentLongPress(
                            CommentLongPressContext(
                                comment = comment,
                                canDelete = canDelete,
                                canReport = canReport
                            )
                        )
                    }
                },
                onClick = onClick
            )
            .padding(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Clipping before clickable keeps the avatar's touch feedback inside the circle.
        CachedAvatarImage(
            avatarKey = comment.author.avatarKey,
            avatarUrl = comment.author.avatarUrl,
            contentDescription = null,
            modifier = Modifier
                .clip(CircleShape)
                .clickable { onAuthorClick(comment.author.id) },
            size = 36.dp
        )
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = comment.author.nickname,
                style = MaterialTheme.typography.bodySmall,
                color = textSecondary,
                modifier = Modifier.clickable { onAuthorClick(comment.author.id) }
            )
            Spacer(Modifier.height(4.dp))
            // Replies to a specific user get an "@name" prefix, using the nickname when present
            // and falling back to name when it is null.
            if (comment.replyToUser != null) {
                Text(
                    text = "回复 @${comment.replyToUser.nickname ?: comment.replyToUser.name}：${comment.content}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface
                )
            } else {
                Text(
                    text = comment.content,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface
                )
            }
            Spacer(Modifier.height(4.dp))
            // The relative time is computed only when this item recomposes, so it does not advance
            // on its own as time passes.
            Text(
                text = RelativeTimeUtils.formatRelative(comment.publishTime).toString(),
                style = MaterialTheme.typography.bodySmall,
                color = textSecondary
            )
        }
        Spacer(Modifier.width(8.dp))
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The button reports only the tap. The filled or outlined icon and its tint follow
            // comment.isLiked, so the visual state changes only when the caller supplies an
            // updated Comment.
            IconButton(
                onClick = onLikeClick,
                modifier = Modifier.size(36.dp)
            ) {
                Icon(
                    imageVector = if (comment.isLiked) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                    contentDescription = "点赞",
                    modifier = Modifier.size(20.dp),
                    tint = if (comment.isLiked) brandRed else textSecondary
                )
            }
            // The count is hidden when it is zero or less, leaving only the heart icon.
            if (comment.likeCount > 0) {
                Text(
                    text = "${comment.likeCount}",
                    style = MaterialTheme.typography.bodySmall,
                    color = if (comment.isLiked) brandRed else textSecondary
                )
            }
        }
    }
}

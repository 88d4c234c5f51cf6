/*
 * Lays out the comment sheet body as a fixed header, a scrolling middle and a fixed input row, all
 * inside a column capped at 90% of the available height. CommentList draws the comments with its
 * own header turned off, since the count is shown here. The caller owns the scroll state, the
 * loading flags, the expanded reply ids and the swipe hint animation; this function passes them
 * and the callbacks through.
 */
package com.welbenex.vision.app.ui.postdetail.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.data.model.Comment
import com.welbenex.vision.app.ui.theme.textSecondary

/**
 * 评论弹窗内容：标题栏（总数 + 关闭）、可滚动的评论列表、底部输入框。
 * 半展开时提示上滑查看更多。
 */
@Composable
fun CommentListSheetContent(
    isExpanded: Boolean,
    totalCount: Int,
    onDismiss: () -> Unit,
    isLoading: Boolean,
    scrollState: ScrollState,
    comments: List<Comment>,
    expandedReplyCommentIds: Set<Int>,
    onCommentClick: (Comment) -> Unit,
    onCommentLikeClick: (String) -> Unit,
    onTextInput: (String) -> Unit,
    onLoadMoreReplies: (Int) -> Unit,
    highlightedCommentId: Int?,
    showLoadMore: Boolean,
    onCommentLongPress: (CommentLongPressContext) -> Unit,
    onCommentInputClick: () -> Unit,
    showSwipeHint: Boolean,
    hintOffset: Float,
    currentUserId: Int? = null,
    isPostByCurrentUser: Boolean = false,
    modifier: Modifier = Modifier
) {
    // fillMaxHeight(0.9f) leaves a tenth of the parent height free; the weighted middle column
    // takes whatever space the header, hint, dividers and input row leave.
    Column(modifier = modifier.fillMaxWidth().fillMaxHeight(0.9f)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "共 $totalCount 条评论",
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.weight(1f)
            )
            // The close button only calls onDismiss; the sheet closes when the caller reacts.
            IconButton(onClick = onDismiss, content = CommentListSheetSlots.closeIcon)
        }
        // 半展开时上下轻摆的提示，3 秒后由调用方关闭
        if (!isExpanded && showSwipeHint) {
            // The text moves up by 6 dp times hintOffset, so an offset of 0.5 lifts it 3 dp and a
            // negative value moves it down. It is shown only while the sheet is not expanded.
            Text(
                text = "上滑查看更多评论",
                style = MaterialTheme.typography.bodySmall,
                color = textSecondary,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .graphicsLayer { translationY = -6.dp.toPx() * hintOffset }
            )
        }
        HorizontalDivider()
        // weight(1f) comes before verticalScroll so the column has a bounded height to scroll
        // within; the caller's ScrollState lets the caller read or drive the position.
        Column(modifier = Modifier.weight(1f).verticalScroll(scrollState)) {
            CommentList(
                comments = comments,
                commentCount = totalCount,
                expandedReplyCommentIds = expandedReplyCommentIds,
                onCommentClick = onCommentClick,
                onCommentLikeClick = onCommentLikeClick,
                onLoadMoreReplies = onLoadMoreReplies,
                showHeader = false,
                commentsLoading = isLoading,
                currentUserId = currentUserId,
                isPostByCurrentUser = isPostByCurrentUser,
                onCommentLongPress = onCommentLongPress
            )
            // The spinner sits after the last comment inside the scrolled content, so it comes
            // into view only near the bottom of the list.
            if (showLoadMore) {
                Box(modifier = Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                }
            }
        }
        // The input row below is plain clickable text, not a text field. The padding before clip
        // forms the outer margin, and the padding after clickable forms the inside of the pill.
        HorizontalDivider()
        // 点击输入框由调用方打开评论输入
        Text(
            text = "说点什么...",
            style = MaterialTheme.typography.bodyMedium,
            color = textSecondary,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(MaterialTheme.colorScheme.surfaceContainerHighest)
                .clickable(onClick = onCommentInputClick)
                .padding(horizontal = 12.dp, vertical = 10.dp)
        )
    }
}

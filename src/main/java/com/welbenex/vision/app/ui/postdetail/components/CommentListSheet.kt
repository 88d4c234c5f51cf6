/*
 * Shows a post's comments in a Material 3 modal bottom sheet. All comment data and callbacks pass
 * unchanged to CommentListSheetContent. This wrapper only owns UI state: the sheet state, a shared
 * scroll state, a swipe-hint flag that clears after three seconds, and an endless 0-to-1 hint
 * animation. When autoOpenInput is true, it calls onCommentInputClick and then
 * onAutoOpenInputHandled.
 */
package com.welbenex.vision.app.ui.postdetail.components

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.data.model.Comment
import kotlinx.coroutines.delay

/**
 * 评论列表底部弹窗
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommentListSheet(
    comments: List<Comment>,
    totalCount: Int,
    expandedReplyCommentIds: Set<Int>,
    onDismiss: () -> Unit,
    onCommentClick: (Comment) -> Unit,
    onCommentLikeClick: (String) -> Unit,
    onLoadMoreReplies: (Int) -> Unit,
    onCommentInputClick: () -> Unit,
    onTextInput: (String) -> Unit = {},
    isLoading: Boolean = false,
    highlightedCommentId: Int? = null,
    showLoadMore: Boolean = false,
    onCommentLongPress: (CommentLongPressContext) -> Unit = {},
    autoOpenInput: Boolean = false,
    onAutoOpenInputHandled: () -> Unit = {},
    currentUserId: Int? = null,
    isPostByCurrentUser: Boolean = false,
    modifier: Modifier = Modifier
) {
    // With skipPartiallyExpanded false, the sheet can rest at partial height, so isExpanded below
    // can be false while the sheet is open.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)
    val scrollState = rememberScrollState()

    // True only when the settled value is Expanded, so a partially expanded sheet reports false.
    val isExpanded = sheetState.currentValue == SheetValue.Expanded

    // Remembered without keys, so the hint starts visible each time this composable enters
    // composition.
    var showSwipeHint by remember { mutableStateOf(true) }

    // Keyed on Unit, so this runs once per composition entry; if the sheet leaves composition
    // before 3000 ms, the coroutine is cancelled and the flag is never cleared.
    LaunchedEffect(Unit) {
        delay(3000)
        showSwipeHint = false
    }

    // Restarts whenever autoOpenInput changes; a false value does nothing, and a value that stays
    // true does not rerun the effect.
    LaunchedEffect(autoOpenInput) {
        if (autoOpenInput) {
            // If autoOpenInput flips back within these 80 ms, the effect is cancelled and neither
            // callback runs.
            delay(80)
            onCommentInputClick()
            onAutoOpenInputHandled()
        }
    }

    val infiniteTransition = rememberInfiniteTransition(label = "swipeHint")
    // Runs 0 to 1 over 800 ms and then back to 1 to 0, forever, even after showSwipeHint turns
    // false.
    val hintOffset by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(800),
            repeatMode = RepeatMode.Reverse
        ),
        label = "hintOffset"
    )

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        modifier = modifier
    ) {
        // The caller's modifier is applied to the sheet, not to this content.
        CommentListSheetContent(
            isExpanded = isExpanded,
            totalCount = totalCount,
            onDismiss = onDismiss,
            isLoading = isLoading,
            scrollState = scrollState,
            comments = comments,
            expandedReplyCommentIds = expandedReplyCommentIds,
            onCommentClick = onCommentClick,
            onCommentLikeClick = onCommentLikeClick,
            onTextInput = onTextInput,
            onLoadMoreReplies = onLoadMoreReplies,
            highlightedCommentId = highlightedCommentId,
            showLoadMore = showLoadMore,
            onCommentLongPress = onCommentLongPress,
            onCommentInputClick = onCommentInputClick,
            showSwipeHint = showSwipeHint,
            hintOffset = hintOffset,
            currentUserId = currentUserId,
            isPostByCurrentUser = isPostByCurrentUser
        )
    }
}

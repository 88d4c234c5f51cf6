/*
 * Draws one row of the user's comment list: the comment, tappable and long-pressable, with a
 * centered brandRed spinner laid over it while its id matches the deleting or checking id,
 * followed by a divider. The row's comment is picked from items by index, while the end-of-list
 * check compares index with state.comments.size and asks for the next page through a
 * LaunchedEffect keyed on that size.
 */
package com.welbenex.vision.app.ui.profile

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welbenex.vision.app.data.model.Comment
import com.welbenex.vision.app.ui.theme.brandRed

/**
 * Content of each itemsIndexed entry in MyCommentsList.
 */
@Composable
internal fun LazyItemScope.MyCommentsItemContent(
    state: ProfileUiState,
    items: List<Comment>, index: Int,
    commentDeletingId: Int?,
    commentCheckingId: Int?,
    onCommentLongPress: (Comment) -> Unit,
    onCommentClick: (Comment) -> Unit,
    onNavigateToUserProfile: (Int) -> Unit,
    onLoadMore: () -> Unit,
    
) {
    val comment = items[index]
    // A null id matches no row, so no spinner shows; with commentDeletingId 7, only the row whose
    // comment.id is 7 shows it.
    val isDeleting = commentDeletingId != null && comment.id == commentDeletingId
    val isChecking = commentCheckingId != null && comment.id == commentCheckingId
    // Keyed on the callback and the comment, the click lambdas stay the same across recompositions
    // until either one changes.
    val onLongClick = remember(onCommentLongPress, comment) { { onCommentLongPress(comment) } }
    val onClick = remember(onCommentClick, comment) { { onCommentClick(comment) } }
    Box(
        modifier = Modifier
            .combinedClickable(
                onClick = onClick,
                onLongClick = onLongClick
            ),
        contentAlignment = Alignment.TopStart
    ) {
        MyCommentItem(
            comment = comment,
            onNavigateToUserProfile = onNavigateToUserProfile
        )
        if (isDeleting || isChecking) {
            // matchParentSize lays the overlay over the item's measured area without making the
            // row any larger.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .padding(8.dp),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(32.dp),
                    color = brandRed
                )
            }
        }
    }
    // Trigger load more when reaching the end
    if (index == state.comments.size - 1) {
        // Runs from an effect, so a recomposition of the last row does not call it again.
        LaunchedEffect(state.comments.size) { onLoadMore() }
    }
    HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
}

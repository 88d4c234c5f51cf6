/*
 * Draws one row of the user's comment list inside a lazy list. The row shows the comment, a
 * spinner overlay while that comment is being deleted or checked, and a divider. Tap and long
 * press pass the row's comment to the given callbacks. Reaching the last index of state.comments
 * asks for the next page through onLoadMore.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welbenex.vision.app.data.model.Comment
import com.welbenex.vision.app.ui.theme.brandRed

/**
 * Holds the row data and callbacks so a lazy list can call this object for each index.
 */
internal class MyCommentsListItem(
    private val items: List<Comment>,
    private val commentDeletingId: Int?,
    private val commentCheckingId: Int?,
    private val onCommentLongPress: (Comment) -> Unit,
    private val onCommentClick: (Comment) -> Unit,
    private val state: ProfileUiState,
    private val onLoadMore: () -> Unit,
    private val onNavigateToUserProfile: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val comment = items[index]
        // A row shows the overlay when its id matches either pending id, so at most one deleting
        // row and one checking row spin at a time.
        val isDeleting = commentDeletingId == comment.id
        val isChecking = commentCheckingId == comment.id
        Box(
            modifier =
                Modifier.combinedClickable(
                    onLongClick = { onCommentLongPress(comment) },
                    onClick = { onCommentClick(comment) },
                ),
        ) {
            MyCommentItem(
                comment = comment,
                onNavigateToUserProfile = onNavigateToUserProfile,
            )
            if (isDeleting || isChecking) {
                // matchParentSize sizes the overlay to the comment box after the comment is
                // measured, so the spinner covers the row without changing its height.
                Box(
                    modifier = Modifier.matchParentSize().padding(8.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(32.dp),
                        color = brandRed,
                    )
                }
            }
        }
        // This checks state.comments rather than items: with 20 comments, composing index 19 calls
        // onLoadMore, and since the call is not in an effect it repeats on every recomposition of
        // that row.
        if (index == state.comments.size - 1) {
            onLoadMore()
        }
        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
    }
}

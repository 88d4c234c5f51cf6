/*
 * Draws one post card in the notes grid with its status tag shown. It wraps the click in a
 * remembered object and starts paging when the last item of items is composed.
 */
package com.welbenex.vision.app.ui.profile

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember

import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.home.components.ContentCard

internal class NotesGridItem(
    private val items: List<Post>,
    private val onPostClick: (Post) -> Unit,
    private val notes: List<Post>,
    private val onLoadMore: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val post = items[index]
        val onPostClick = onPostClick
        // Keyed on the callback and the post, this keeps the same click object across
        // recompositions until either changes, so ContentCard sees a stable onClick.
        val onClick = remember(onPostClick, post) { NotesGridPostClick(onPostClick, post) }
        ContentCard(
            post = post,
            onClick = onClick,
            showStatusTag = true,
            false,
        )
        // Paging runs once per displayed list size when the last displayed item appears.
        if (index == items.size - 1) {
            // If items grows from 20 to 40, index 39 becomes last and the new key starts the
            // effect again.
            LaunchedEffect(items.size) {
                onLoadMore()
            }
        }
    }
}

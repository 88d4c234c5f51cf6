/*
 * Renders one grid post as a clickable ContentCard, with side padding chosen by index parity, and
 * requests more data once the last note's index is composed.
 */
package com.welbenex.vision.app.ui.userprofile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.home.components.ContentCard

class UserProfileNotesGridItemContent(
    private val items: List<Post>,
    private val onPostClick: (Post) -> Unit,
    private val state: UserProfileUiState,
    private val onLoadMore: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyStaggeredGridItemScope, index: Int) {
        // index must lie within items' bounds.
        val post = items[index]
        // Even indices get the wide gap at the start, odd ones at the end; index 3 yields start
        // 6.dp, end 16.dp.
        val modifier = if (index % 2 == 0) {
            Modifier.padding(start = 16.dp, end = 6.dp)
        } else {
            Modifier.padding(start = 6.dp, end = 16.dp)
        }
        ContentCard(
            post,
            { onPostClick(post) },
            true,
            modifier = modifier
        )
        // The check uses state.notes, not items: with 20 notes, composing index 19 calls
        // onLoadMore.
        if (index == state.notes.size - 1) {
            onLoadMore()
        }
    }
}

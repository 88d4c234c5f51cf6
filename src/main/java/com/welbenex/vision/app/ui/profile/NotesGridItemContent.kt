/*
 * Renders one post of the notes staggered grid as a ContentCard with its status tag shown, and
 * asks for more notes once the entry at the last index of notes is composed.
 */
package com.welbenex.vision.app.ui.profile

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember

import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.home.components.ContentCard

/**
 * Content of each itemsIndexed entry in NotesGrid.
 */
@Composable
internal fun LazyStaggeredGridItemScope.NotesGridItemContent(
    items: List<Post>, index: Int,
    onPostClick: (Post) -> Unit,
    notes: List<Post>,
    onLoadMore: () -> Unit,
    
) {
    val `item` = items[index]
    val onClick = remember(onPostClick, `item`) { { onPostClick(`item`) } }
    ContentCard(
        post = `item`,
        onClick = onClick,
        showStatusTag = true
    )
    // Trigger load more when reaching the end
    if (index == notes.size - 1) {
        // Keyed on notes.size, so onLoadMore runs once per list length and runs again only after
        // the size changes and the last row is composed.
        LaunchedEffect(notes.size) { onLoadMore() }
    }
}

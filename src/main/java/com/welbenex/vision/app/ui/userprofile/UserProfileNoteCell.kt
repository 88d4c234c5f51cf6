/*
 * Draws one note of the profile grid as a content card and, on the last note, asks for the next
 * page.
 */
package com.welbenex.vision.app.ui.userprofile

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.home.components.ContentCard

internal class UserProfileNoteCell(
        private val items: List<Post>,
        private val onPostClick: (Post) -> Unit,
        private val state: UserProfileUiState,
        private val onLoadMore: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val note = items[index]
        ContentCard(
                note,
                { onPostClick(note) },
                true,
                false,
        )

        // 检测是否滚动到底部
        if (index == state.notes.size - 1) {
            // Keyed on the note count, so onLoadMore runs once per list size; a grown list gives a
            // new last cell and a new key.
            LaunchedEffect(state.notes.size) { onLoadMore() }
        }
    }
}

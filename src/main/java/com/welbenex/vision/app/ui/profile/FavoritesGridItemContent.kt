/*
 * Draws one cell of the favorites grid: the post's card, a centered spinner over it while the UI
 * state marks that post as being checked, and a load-more request when the cell is the last
 * favorite. Content reads the post from items at the given index, so the index must be within
 * bounds of items.
 */
package com.welbenex.vision.app.ui.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.home.components.ContentCard
import com.welbenex.vision.app.ui.theme.brandRed

internal class FavoritesGridItemContent(
    private val items: List<Post>,
    private val state: ProfileUiState,
    private val onLoadMore: () -> Unit,
    private val onFavoritePostClick: (Post) -> Unit,
) {
    @Composable
    fun LazyStaggeredGridItemScope.Content(index: Int) {
        val post = items[index]
        val removingFavorite = state.favoriteCheckingPostId == post.id
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // The click lambda is remembered with the handler and post as keys, so the same
            // instance is reused until either changes.
            ContentCard(
                post = post,
                onClick = remember(onFavoritePostClick, post) { { onFavoritePostClick(post) } },
                true,
            )
            if (removingFavorite) {
                // matchParentSize sizes the overlay to the card without changing the Box's
                // measured size, and because it is declared after the card it draws on top.
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .padding(8.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(32.dp),
                        color = brandRed,
                    )
                }
            }
        }
        // Request the next page once the last favorite is composed.
        if (index == state.favorites.lastIndex) {
            // The end check uses state.favorites, not items. The effect is keyed on the favorites
            // count, so it runs once per size while the cell stays composed. If 20 favorites grow
            // to 40, the key changes and the new last cell at index 39 requests again.
            LaunchedEffect(state.favorites.size) { onLoadMore() }
        }
    }
}

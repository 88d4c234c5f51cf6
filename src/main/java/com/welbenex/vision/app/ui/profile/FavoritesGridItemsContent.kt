/*
 * Draws one cell of the favorites grid. It reads the item at the given index as a Post and shows
 * it in a ContentCard whose click passes that post to onFavoritePostClick. While
 * state.favoriteCheckingPostId equals the post's id, it lays a spinner over the card. invoke
 * passes the Composer and change flags on to the content lambda. Composing the last index of
 * state.favorites calls onLoadMore.
 */
package com.welbenex.vision.app.ui.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.home.components.ContentCard
import com.welbenex.vision.app.ui.theme.BrandRed

internal class FavoritesGridItemsContent(
    private val items: List<Any>,
    private val state: ProfileUiState,
    private val onLoadMore: () -> Unit,
    private val onFavoritePostClick: (Post) -> Unit
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    // A composable lambda takes the Composer and the change flags as extra arguments.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        (content as Function4<LazyGridItemScope, Int, Composer, Int, Unit>)(scope, index, composer, changed)
    }

    /**
     * An item that is not a Post fails the cast with a ClassCastException.
     */
    private val content: @Composable LazyGridItemScope.(index: Int) -> Unit = { index ->
        val post = items[index] as Post
        val isCheckingFavorite = state.favoriteCheckingPostId == post.id
        Box(
            modifier = Modifier.fillMaxWidth()
        ) {
            // remember, keyed on the callback and the post, keeps the same click lambda across
            // recompositions until either of them changes.
            ContentCard(
                post,
                remember(onFavoritePostClick, post) { { onFavoritePostClick(post) } },
                showMeta = true,
                showLikedCount = false
            )
            if (isCheckingFavorite) {
                Box(
                    modifier = Modifier.matchParentSize().padding(8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(32.dp),
                        color = BrandRed
                    )
                }
            }
        }
        if (index == state.favorites.size - 1) {
            // This call runs in the composition itself, so onLoadMore is called again each time
            // the last item is composed.
            onLoadMore()
        }
    }
}

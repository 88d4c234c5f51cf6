/*
 * Draws one cell of the liked-posts grid. The item at the index is cast to Post and shown in a
 * ContentCard with the liked count and no status tag. A click passes the post to onPostClick
 * through LikedGridPostClick. invoke passes the Composer and change flags on to the content
 * lambda.
 */
package com.welbenex.vision.app.ui.profile

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.remember
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.home.components.ContentCard

internal class LikedGridItemsContent(
    private val items: List<Any>,
    private val onPostClick: (Post) -> Unit,
    private val state: ProfileUiState,
    private val onLoadMore: () -> Unit
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    // A composable lambda takes the Composer and the change flags as extra arguments.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        (content as ComposableLambda).invoke(scope, index, composer, changed)
    }

    /**
     * remember, keyed on onPostClick and the post, keeps one LikedGridPostClick instance until
     * either of them changes, so the card gets the same click object across recompositions.
     */
    private val content: @Composable LazyGridItemScope.(index: Int) -> Unit = { index ->
        val post = items[index] as Post
        ContentCard(
            post,
            remember(onPostClick, post) { LikedGridPostClick(onPostClick, post) },
            showStatusTag = false,
            showLikedCount = true
        )
        if (index == state.likedPosts.size - 1) {
            // Composing the last index of state.likedPosts asks for the next page, once for each
            // list size.
            LaunchedEffect(state.likedPosts.size) { onLoadMore() }
        }
    }
}

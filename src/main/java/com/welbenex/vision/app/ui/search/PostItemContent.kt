/*
 * Draws one paged post as a card in a staggered grid and routes its tap. Video posts go to
 * onVideoPostClick with the loaded video ids and the tapped post's position among them. All other
 * posts go to onPostClick.
 */
package com.welbenex.vision.app.ui.search

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.home.components.ContentCard

/** 帖子项内容组合函数 */
internal class PostItemContent(
    private val lazyPagingItems: LazyPagingItems<Post>,
    private val onVideoPostClick: (Post, String, Int) -> Unit,
    private val onPostClick: (Post) -> Unit
) {
    @Composable
    operator fun invoke(
        itemScope: LazyStaggeredGridItemScope,
        index: Int
    ) {
        // If the slot is still an unloaded placeholder (null), nothing is drawn for this index.
        val post = lazyPagingItems[index] ?: return
        ContentCard(
            post = post,
            onClick = {
                if (post.type == "video") {
                    // Only loaded items are scanned, so the ids and the position cover loaded
                    // video posts only.
                    val videoPosts = (0 until lazyPagingItems.itemCount)
                        .mapNotNull { lazyPagingItems[it] }
                        .filter { it.type == "video" }
                    val postIds = videoPosts.joinToString(",") { it.id.toString() }
                    // Example: loaded posts are video id 5, an image, then video id 9. Tapping id
                    // 9 gives the ids "5,9" and index 1.
                    val currentIndex = videoPosts.indexOfFirst { it.id == post.id }
                    // If the post is not found, -1 becomes 0.
                    onVideoPostClick(post, postIds, currentIndex.coerceAtLeast(0))
                } else {
                    onPostClick(post)
                }
            }
        )
    }
}

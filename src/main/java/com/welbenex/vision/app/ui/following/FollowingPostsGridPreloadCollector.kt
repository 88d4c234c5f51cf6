/*
 * Preloads upcoming post images when the first value of an emitted pair comes within six of the
 * second. For example, (14, 20) triggers because 14 >= 20 - 6, while (13, 20) does not.
 */
package com.welbenex.vision.app.ui.following

import android.content.Context
import androidx.paging.compose.LazyPagingItems
import coil.ImageLoader
import com.welbenex.vision.app.data.model.Post
import kotlinx.coroutines.flow.FlowCollector

internal class FollowingPostsGridPreloadCollector(
    private val lazyPagingItems: LazyPagingItems<Post>,
    private val imageLoader: ImageLoader,
    private val context: Context
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        if (value.first >= value.second - 6) {
            preloadNextImages(lazyPagingItems, value.first, imageLoader, context)
        }
    }
}

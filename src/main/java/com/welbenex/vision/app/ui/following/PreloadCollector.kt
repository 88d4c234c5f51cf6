/*
 * Starts image preloading for upcoming posts when the last visible index nears the end of the
 * loaded list, using the (lastVisible, total) pairs it receives.
 */
package com.welbenex.vision.app.ui.following

import android.content.Context
import androidx.paging.compose.LazyPagingItems
import coil.ImageLoader
import com.welbenex.vision.app.data.model.Post
import kotlinx.coroutines.flow.FlowCollector

internal class PreloadCollector(
    private val lazyPagingItems: LazyPagingItems<Post>,
    private val imageLoader: ImageLoader,
    private val context: Context
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (lastVisible, total) = value
        // An index within six of the end qualifies: with total 40, index 34 triggers preloading
        // and 33 does not.
        if (lastVisible >= total - 6) {
            preloadNextImages(
                posts = lazyPagingItems,
                startIndex = lastVisible,
                imageLoader = imageLoader,
                context = context
            )
        }
    }
}

/*
 * Treats each pair as (last visible index, item count). It calls preloadNextImages when the list
 * is non-empty and the index is within six of the end. For example, a count of 20 triggers from
 * index 14.
 */
package com.welbenex.vision.app.ui.discover

import android.content.Context
import androidx.paging.compose.LazyPagingItems
import coil.ImageLoader
import com.welbenex.vision.app.data.model.Post
import kotlinx.coroutines.flow.FlowCollector

internal class PreloadCollector<T>(
    private val lazyPagingItems: LazyPagingItems<Post>,
    private val imageLoader: ImageLoader,
    private val context: Context
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (lastVisibleIndex, itemCount) = value
        if (itemCount > 0 && lastVisibleIndex >= itemCount - 6) {
            preloadNextImages(lazyPagingItems, lastVisibleIndex, imageLoader, context)
        }
    }
}

/*
 * Turns a span function of index and post into one of index alone. The result is cast to
 * StaggeredGridItemSpan, which throws if it is another type.
 */
package com.welbenex.vision.app.ui.profile

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import com.welbenex.vision.app.data.model.Post

internal class FavoritesGridItemSpan(
    private val span: (Int, Post) -> Any,
    private val items: List<Post>,
) : (Int) -> StaggeredGridItemSpan {
    override fun invoke(index: Int): StaggeredGridItemSpan =
        span(index, items[index]) as StaggeredGridItemSpan
}

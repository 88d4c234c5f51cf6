/*
 * Adapts a span lambda that takes both index and post into the (scope, index) form, running it as
 * an extension on the given scope.
 */
package com.welbenex.vision.app.ui.userprofile

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.welbenex.vision.app.data.model.Post

internal class ItemsIndexedSpan(
        private val span: LazyGridItemSpanScope.(Int, Post) -> GridItemSpan,
        private val items: List<Post>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The post is read before span runs, so an index outside items throws without calling it.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
            scope.span(index, items[index])
}

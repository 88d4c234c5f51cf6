/*
 * Adapts a span function that also takes the post into the index-only span lambda that lazy grids
 * expect. It looks up the item by index, which throws if the index is out of range.
 */
package com.welbenex.vision.app.ui.profile

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.welbenex.vision.app.data.model.Post

internal class NotesGridSpan(
    private val span: (LazyGridItemSpanScope, Int, Post) -> GridItemSpan,
    private val items: List<Post>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override operator fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan {
        val item = items[index]
        return span(scope, index, item)
    }
}

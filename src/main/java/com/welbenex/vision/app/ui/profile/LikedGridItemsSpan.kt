/*
 * Gives the liked grid each cell's span by calling span with the scope, the index and
 * items[index]. An out-of-range index fails there.
 */
package com.welbenex.vision.app.ui.profile

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class LikedGridItemsSpan(
    private val span: LazyGridItemSpanScope.(
        index: Int,
        item: Any
    ) -> GridItemSpan,
    private val items: List<Any>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(
        scope,
        index,
        items[index]
    )
}

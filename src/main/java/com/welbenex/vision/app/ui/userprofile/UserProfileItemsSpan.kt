/*
 * Adapts an (index, item) span function for a staggered grid into an index-only one by reading
 * items[index] and passing both.
 */
package com.welbenex.vision.app.ui.userprofile

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan

private class UserProfileItemsSpan(
    private val span: (Int, Any?) -> StaggeredGridItemSpan,
    private val items: List<*>
) : (Int) -> StaggeredGridItemSpan {
    override fun invoke(index: Int): StaggeredGridItemSpan {
        return span(index, items[index])
    }
}

/*
 * Turns a per-product span function into the grid's index-based span lookup. It passes the span
 * scope through unchanged and reads the product at that index.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.welbenex.vision.app.data.model.SeedProduct

private class ItemSpanLookup(
    private val span: Function2<LazyGridItemSpanScope, SeedProduct, GridItemSpan>,
    private val items: List<SeedProduct>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override operator fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}

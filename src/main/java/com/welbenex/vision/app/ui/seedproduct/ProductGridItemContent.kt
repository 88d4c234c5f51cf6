/*
 * Renders one grid cell by fetching the product at the index and showing it as a card with a
 * remembered click handler.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welbenex.vision.app.data.model.SeedProduct

internal class ProductGridItemContent(
    private val items: List<SeedProduct>,
    private val dismissKeyboard: () -> Unit,
    private val onProductClick: Function1<SeedProduct, Unit>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val product = items[index]
        // Keying remember on all three inputs rebuilds the handler only when the callbacks or the
        // product change.
        val clickableHandler = remember(dismissKeyboard, onProductClick, product) { ProductCardClick(dismissKeyboard, onProductClick, product) }
        SeedProductCard(product, clickableHandler)
    }
}

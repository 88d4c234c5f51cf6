/*
 * Renders the product at a grid index as a SeedProductCard. Clicking the card dismisses the
 * keyboard and then passes that product to onProductClick.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welbenex.vision.app.data.model.SeedProduct

private class ProductGridItem(
    private val items: List<SeedProduct>,
    private val dismissKeyboard: () -> Unit,
    private val onProductClick: (SeedProduct) -> Unit,
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val product = items[index]
        // Keyed on both callbacks and the product, so one click object is kept across
        // recompositions. A change to any of the three builds a new one.
        val onClick =
            remember(dismissKeyboard, onProductClick, product) {
                ProductCardClick(dismissKeyboard, onProductClick, product)
            }
        SeedProductCard(product = product, onClick = onClick)
    }
}

/*
 * Click callback for one product card. It hides the keyboard first, then hands the bound product
 * to the click handler.
 */
package com.welbenex.vision.app.ui.seedproduct

import com.welbenex.vision.app.data.model.SeedProduct

internal class ProductCardClick(
    private val dismissKeyboard: () -> Unit,
    private val onProductClick: (SeedProduct) -> Unit,
    private val product: SeedProduct,
) : () -> Unit {
    override fun invoke() {
        dismissKeyboard()
        onProductClick(product)
    }
}

/*
 * Builds a row's product click handler; for any other audit status, or when the seed product is
 * missing, the click does nothing.
 */
package com.welbenex.vision.app.ui.seedproduct

import com.welbenex.vision.app.data.model.ShoppingApplicationResponse

/** 仅审核通过（auditStatus == 2）且有商品 id 时才打开商品 */
internal fun ProductClickAction(
    item: ShoppingApplicationResponse,
    onProductClick: (Int) -> Unit,
): () -> Unit = {
    val productId = item.seedProduct?.id
    if (item.auditStatus == ShoppingApplicationResponse.AUDIT_LISTED && productId != null) {
        onProductClick(productId)
    }
}

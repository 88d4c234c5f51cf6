/*
 * Returns a click handler that stores the row's id in pendingDeleteId; nothing is deleted here.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.runtime.MutableState
import com.welbenex.vision.app.data.model.ShoppingApplicationResponse

internal fun DeleteClickAction(
    item: ShoppingApplicationResponse,
    pendingDeleteId: MutableState<Int?>,
): () -> Unit = {
    pendingDeleteId.value = item.id
}

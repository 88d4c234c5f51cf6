/*
 * Renders one row of a lazy list of shopping applications, packaged as a callable that the list
 * invokes for each index. It marks the row as deleting when the state's deletingId matches the
 * item. A delete request only writes the item's id into pendingDeleteId, leaving the actual
 * deletion to whatever observes it. It draws a divider between rows and asks the view model for
 * the next page when the last row is composed.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welbenex.vision.app.data.model.ShoppingApplicationResponse

private class MyShoppingApplicationsItemContent(
    private val items: List<ShoppingApplicationResponse>,
    private val onProductClick: (ShoppingApplicationResponse) -> Unit,
    private val viewModel: MyShoppingApplicationsViewModel,
    private val state: State<MyShoppingApplicationsUiState>,
    private val pendingDeleteId: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val app = items[index]
        val isDeleting = state.value.deletingId == app.id
        // Keyed on the item and the callback, so the row gets a new lambda only when one of them
        // changes.
        val onItemClick: () -> Unit = remember(app, onProductClick) { { onProductClick(app) } }
        val onRequestDelete: () -> Unit = remember(app) { { pendingDeleteId.value = app.id } }
        ShoppingApplicationRow(
            app = app,
            isDeleting = isDeleting,
            onProductClick = onItemClick,
            onRequestDelete = onRequestDelete,
        )
        // The divider is skipped after the final row, counted by the state's list size.
        if (index < state.value.list.size - 1) {
            HorizontalDivider(
                modifier = Modifier.padding(start = 16.dp),
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
            )
        }
        // Reaching the last row requests the next page.
        if (index == state.value.list.size - 1) viewModel.loadMore()
    }
}

/*
 * Builds the per-index content for a lazy list of shopping applications. Each entry is cast to
 * ShoppingApplicationResponse and drawn as a row. The row's deleting flag comes from the UI state,
 * and its click handlers are built for that row. Dividers separate the rows, and reaching the last
 * row asks the view model for the next page.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.data.model.ShoppingApplicationResponse

internal fun ItemContentFunction(
    items: List<Any?>,
    onProductClick: (Int) -> Unit,
    viewModel: MyShoppingApplicationsViewModel,
    state: State<MyShoppingApplicationsUiState>,
    pendingDeleteId: MutableState<Int?>,
): @Composable LazyItemScope.(Int) -> Unit = { index: Int ->
    val item = items[index] as ShoppingApplicationResponse
    val isDeleting = state.value.deletingId == item.id
    ShoppingApplicationRow(
        item = item,
        isDeleting = isDeleting,
        onProductClick = ProductClickAction(item, onProductClick),
        onDeleteClick = DeleteClickAction(item, pendingDeleteId),
    )
    if (index < state.value.list.size - 1) {
        // Skipped after the last row: with 3 rows, only indices 0 and 1 get a divider.
        HorizontalDivider(
            modifier = Modifier.padding(start = 16.dp),
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
        )
    }
    // 显示到最后一项时加载下一页
    if (index == state.value.list.size - 1) {
        viewModel.loadMore()
    }
}

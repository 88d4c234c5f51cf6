/*
 * Draws one seed order row inside a lazy list, with a divider below each row except the last.
 * Composing the last row asks the view model for the next page.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welbenex.vision.app.data.model.SeedOrderResponse

internal class SeedOrdersIndexedItem(
    private val items: List<SeedOrderResponse>,
    private val tabState: SeedOrdersTabState,
    private val viewModel: MySeedOrdersViewModel,
    private val stateDelegate: State<MySeedOrdersUiState>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val order = items[index]
        // The cancel action is shown only while the selected tab is 1.
        SeedOrderRow(order = order, showCancelAction = stateDelegate.value.selectedTab == SEED_ORDERS_TAB_SEED)
        // The row count used for the divider and the last-row checks comes from tabState.list, not
        // from items.
        if (index < tabState.list.size - 1) {
            HorizontalDivider(
                modifier = Modifier.padding(start = 16.dp),
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
            )
        }
        // Reaching the last row requests the next page.
        if (index == tabState.list.size - 1) {
            // Runs from an effect, so a recomposition of the last row does not call loadMore again.
            LaunchedEffect(tabState.list.size) { viewModel.loadMore() }
        }
    }
}

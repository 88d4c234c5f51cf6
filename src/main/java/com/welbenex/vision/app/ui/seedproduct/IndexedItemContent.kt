/*
 * Renders one wallet log row in a lazy list and draws a divider under every row but the last. When
 * the last row is composed, it asks the view model for the next page.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welbenex.vision.app.data.model.SeedPointsWalletLogResponse

/**
 * 账单行：非末行下方画分隔线，渲染到末行时加载下一页。
 */
@Composable
internal fun LazyItemScope.IndexedItemContent(
    items: List<SeedPointsWalletLogResponse>,
    viewModel: PointsWalletViewModel,
    stateDelegate: State<PointsWalletUiState>,
    index: Int,
) {
    val log = items[index]
    WalletLogRow(log = log)
    // The last-row test uses the state's logs size, not items. With 20 logs, rows 0 to 18 get a
    // divider and row 19 does not.
    if (index < stateDelegate.value.logs.size - 1) {
        HorizontalDivider(
            // 左 padding 16dp
            modifier = Modifier.padding(start = 16.dp),
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
        )
    }

    if (index == stateDelegate.value.logs.size - 1) {
        // This runs during composition, so it fires again each time the last row recomposes.
        viewModel.loadMore()
    }
}

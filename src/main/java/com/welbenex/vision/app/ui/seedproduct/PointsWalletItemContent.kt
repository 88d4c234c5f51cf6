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
import com.welbenex.vision.app.data.model.SeedPointsWalletLogResponse

/**
 * 流水列表 itemsIndexed 的条目内容：渲染一行流水，非末行加分隔线，渲染到末行时触发加载更多。
 */
class PointsWalletItemContent(
    private val items: List<Any?>,
    private val viewModel: PointsWalletViewModel,
    private val stateDelegate: State<PointsWalletUiState>,
) {
    /**
     * Every item must be a SeedPointsWalletLogResponse, or the cast throws.
     */
    val content: @Composable LazyItemScope.(index: Int) -> Unit = { index ->
        val log = items[index] as SeedPointsWalletLogResponse
        WalletLogRow(log)
        if (index < stateDelegate.value.logs.size - 1) {
            // Dividers go only between rows, for example indices 0 to 18 out of 20 logs. Both size
            // checks read the state's logs, not items. loadMore runs from an effect, so it
            // fires once each time the last row enters composition, not on every recomposition.
            HorizontalDivider(
                modifier = Modifier.padding(start = 16.dp),
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
            )
        }
        if (index == stateDelegate.value.logs.size - 1) {
            LaunchedEffect(index) { viewModel.loadMore() }
        }
    }
}

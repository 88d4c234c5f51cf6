/*
 * Draws one prize row from the item at index, passes it a cached address action, then adds a
 * divider inset from the start.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welbenex.vision.app.data.model.LotteryRecord

@Composable
fun LazyItemScope.PrizeItemContent(
    items: List<LotteryRecord>,
    index: Int,
    viewModel: MyLotteryPrizesViewModel,
) {
    val record = items[index]
    // Keyed on both viewModel and record, so the same action object is reused across
    // recompositions until either of them changes.
    val onAddress = remember(viewModel, record) {
        OpenAddressDialogAction(viewModel = viewModel, record = record)
    }
    MyPrizeRow(
        record,
        onAddress,
    )
    HorizontalDivider(modifier = Modifier.padding(start = 80.dp))
}

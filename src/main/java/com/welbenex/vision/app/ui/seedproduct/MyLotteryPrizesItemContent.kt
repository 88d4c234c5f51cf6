/*
 * Draws one item of a lazy list of lottery records: the record at the given index, a click action
 * remembered per view model and record, and a divider indented 80 dp. The class takes the
 * four-argument function shape that a lazy list item slot calls, and passes the composer and
 * change flags on unchanged to the inner composable.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.data.model.LotteryRecord
import kotlin.jvm.internal.Lambda

class MyLotteryPrizesItemContent(
    private val items: List<LotteryRecord>,
    private val viewModel: MyLotteryPrizesViewModel
) : Lambda<Unit>(4), (LazyItemScope, Int, Composer, Int) -> Unit {

    /**
     * The index must lie within items, or the list lookup throws.
     */
    private val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val record = items[index]
        val onClick = remember(viewModel, record) { MyLotteryPrizesClickAction(viewModel, record) }
        MyPrizeRow(record, onClick)
        HorizontalDivider(modifier = Modifier.padding(start = 80.dp))
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // A compiled composable lambda takes the composer and change flags as extra arguments
        (content as (LazyItemScope, Int, Composer, Int) -> Unit)(scope, index, composer, changed)
    }
}

/*
 * Wraps the view model's openAddressDialog call for one record as a reusable function object that
 * takes no arguments.
 */
package com.welbenex.vision.app.ui.seedproduct

import com.welbenex.vision.app.data.model.LotteryRecord

internal class OpenAddressDialogAction(
    private val viewModel: MyLotteryPrizesViewModel,
    private val record: LotteryRecord,
) : () -> Unit {
    override fun invoke() {
        viewModel.openAddressDialog(record)
    }
}

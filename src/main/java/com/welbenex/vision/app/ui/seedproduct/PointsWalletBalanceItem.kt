/*
 * Puts the balance card at the top of the wallet list.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/**
 * 钱包列表首项：余额卡，转账按钮打开转账弹窗。
 */
@Composable
internal fun LazyItemScope.PointsWalletBalanceItem(
    viewModel: PointsWalletViewModel,
    stateDelegate: State<PointsWalletUiState>,
) {
    // remember keyed on viewModel keeps one openTransferDialog reference across recompositions, so
    // only a new viewModel changes the callback.
    WalletBalanceCard(
        balance = stateDelegate.value.balance,
        onTransferClick = remember(viewModel) { viewModel::openTransferDialog },
    )
}

package com.welbenex.vision.app.ui.account

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.welbenex.vision.app.data.model.SavedAccount

/**
 * Item content function used by [LazyListScope.items] to draw one [AccountRow] per index.
 *
 * 供 [LazyListScope.items] 使用的逐项内容函数，按索引绘制每个 [AccountRow]。
 *
 * @property items Current account list snapshot indexed by the lazy list.
 */
internal class AccountItemContent(
    private val items: List<SavedAccount>,
    private val viewModel: AccountSwitchViewModel,
    private val state: State<AccountSwitchUiState>,
) {
    /**
     * Draws the row for the item at [index] with current manage mode, switching lock, and callbacks.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Indexes the snapshot captured at construction, not state.value.accounts; an out-of-range
        // index throws.
        val account = items[index]
        // state.value is read on each draw; canSwitch is false while any switch is in flight.
        AccountRow(
            account = account,
            isCurrent = account.userId == state.value.currentUserId,
            managing = state.value.managing,
            canSwitch = state.value.switching.not(),
            onSwitch = { viewModel.switchTo(account.userId) },
            onLogout = { viewModel.requestLogout(account) },
        )
    }
}

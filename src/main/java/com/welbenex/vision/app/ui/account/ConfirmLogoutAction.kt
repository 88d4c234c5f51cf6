package com.welbenex.vision.app.ui.account

/**
 * Confirms logging out of the pending account.
 *
 * 确认注销当前待处理的账号（调用 [AccountSwitchViewModel.confirmLogout]）。
 */
internal class ConfirmLogoutAction(
    private val viewModel: AccountSwitchViewModel,
) : () -> Unit {
    /**
     * Runs the logout confirmation.
     *
     * 执行注销账号的确认动作。
     */
    override fun invoke() {
        // No account is passed here, unlike requestLogout in each row.
        viewModel.confirmLogout()
    }
}

package com.welbenex.vision.app.ui.account

/**
 * Dismisses the logout confirmation.
 *
 * 取消注销账号的确认弹窗（调用 [AccountSwitchViewModel.dismissLogout]）。
 */
internal class DismissLogoutAction(
    private val viewModel: AccountSwitchViewModel,
) : () -> Unit {
    /**
     * Runs the dismiss action.
     *
     * 执行关闭确认弹窗的动作。
     */
    override fun invoke() {
        // Takes no arguments, so one instance serves any pending account.
        viewModel.dismissLogout()
    }
}

package com.welbenex.vision.app.ui.account

/**
 * Toggles the account-manage mode flag via [AccountSwitchViewModel.toggleManaging].
 */
internal class ToggleManagingAction(
    private val viewModel: AccountSwitchViewModel,
) : () -> Unit {
    /** Calls [AccountSwitchViewModel.toggleManaging]. */
    override fun invoke() {
        // No value is passed; the view model owns the flag's new state.
        viewModel.toggleManaging()
    }
}

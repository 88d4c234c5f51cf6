/*
 * Forwards every password edit unchanged to the view model's updatePassword.
 */
package com.welbenex.vision.app.ui.login

internal class PasswordChangeHandler(
    private val viewModel: RegisterViewModel
) : (String) -> Unit {
    override fun invoke(password: String) {
        viewModel.updatePassword(password)
    }
}

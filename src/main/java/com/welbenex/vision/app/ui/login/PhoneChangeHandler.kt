/*
 * Passes each edited phone string unchanged to the view model's updatePhone.
 */
package com.welbenex.vision.app.ui.login

internal class PhoneChangeHandler(
    private val viewModel: RegisterViewModel
) : (String) -> Unit {
    override fun invoke(phone: String) {
        viewModel.updatePhone(phone)
    }
}

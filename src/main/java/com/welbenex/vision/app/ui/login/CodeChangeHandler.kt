/*
 * Passes each edited code string unchanged to the view model's updateCode.
 */
package com.welbenex.vision.app.ui.login

internal class CodeChangeHandler(
    private val viewModel: RegisterViewModel
) : (String) -> Unit {
    override fun invoke(code: String) {
        viewModel.updateCode(code)
    }
}

/*
 * Forwards each agreement accepted flag, unchanged, to the view model's setAgreementAccepted.
 */
package com.welbenex.vision.app.ui.login

internal class AgreementChangeHandler(
    private val viewModel: RegisterViewModel
) : (Boolean) -> Unit {
    override fun invoke(accepted: Boolean) {
        viewModel.setAgreementAccepted(accepted)
    }
}

/*
 * Forwards every nickname edit unchanged to the view model's updateNickname.
 */
package com.welbenex.vision.app.ui.login

internal class NicknameChangeHandler(
    private val viewModel: RegisterViewModel
) : (String) -> Unit {
    override fun invoke(nickname: String) {
        viewModel.updateNickname(nickname)
    }
}

/*
 * Binds one user to the selection callback as a no-argument action.
 */
package com.welbenex.vision.app.ui.following

import com.welbenex.vision.app.data.model.User

internal class UserSelectionAction(
    private val onUserSelected: (User) -> Unit,
    private val user: User
) : () -> Unit {
    override fun invoke() = onUserSelected(user)
}

/*
 * A suspend block that ignores its coroutine scope and calls the supplied login-navigation
 * callback.
 */
package com.welbenex.vision.app.navigation

import kotlinx.coroutines.CoroutineScope

internal class NavigateToLogin64(
    private val navigateToLogin: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        navigateToLogin()
    }
}

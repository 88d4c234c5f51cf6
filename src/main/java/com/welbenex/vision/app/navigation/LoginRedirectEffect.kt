/*
 * Wraps the login callback so a coroutine can run it as effect().
 */
package com.welbenex.vision.app.navigation

class LoginRedirectEffect(private val navigateToLogin: () -> Unit) {
    suspend operator fun invoke() {
        navigateToLogin()
    }
}

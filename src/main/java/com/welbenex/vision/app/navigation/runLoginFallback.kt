/*
 * Sends the user to login by calling the supplied navigation callback.
 */
package com.welbenex.vision.app.navigation

suspend fun runLoginFallback(navigateToLogin: () -> Unit) {
    navigateToLogin()
}

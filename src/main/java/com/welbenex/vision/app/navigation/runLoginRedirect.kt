/*
 * Redirects to login by calling the navigateToLogin callback once.
 */
package com.welbenex.vision.app.navigation

suspend fun runLoginRedirect(navigateToLogin: () -> Unit) {
    navigateToLogin()
}

/*
 * Shows a web page screen whose page type comes from the route, with back mapped to navigateUp.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.ui.webview.WebViewScreen

private class WebViewDestination(
    private val navController: NavHostController,
) {
    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing pageType argument defaults to the user agreement page.
        val pageType = entry.arguments?.getString("pageType") ?: "user_agreement"
        WebViewScreen(
            pageType = pageType,
            onBack = { navController.navigateUp() },
        )
    }
}

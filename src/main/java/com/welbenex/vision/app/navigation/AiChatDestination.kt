/*
 * Shows the AI chat screen only when the shared login flag is exactly true. Otherwise it starts
 * one redirect to login and shows an empty full-size box. AiChatDestination holds the login
 * callback, the controller and the flag. The aiChatScreen entry remembers one instance for each
 * set of those three inputs and calls it with the current scope and back-stack entry.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.ui.aichat.AiChatScreen

class AiChatDestination(
    private val navigateToLogin: () -> Unit,
    private val navController: NavHostController,
    private val isLoggedIn: MutableState<Boolean?>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The flag is nullable, so both false and null take the redirect branch.
        if (isLoggedIn.value == true) {
            AiChatScreen(
                viewModel = viewModel(),
                onBack = { navController.navigateUp() },
            )
        } else {
            // Not logged in: redirect once and show an empty placeholder meanwhile
            LaunchedEffect(Unit) { navigateToLogin() }
            Box(modifier = Modifier.fillMaxSize())
        }
    }
}

/** "ai_chat" 路由表调用的入口。 */
@Composable
internal fun AnimatedContentScope.aiChatScreen(
    navigateToLogin: () -> Unit,
    navController: NavHostController,
    isLoggedIn: MutableState<Boolean?>,
    backStackEntry: NavBackStackEntry
) = remember(navigateToLogin, navController, isLoggedIn) {
    // Remember uses only the three inputs as keys, so a new destination is built only when one of
    // them changes. The trailing call runs it again on every recomposition with the latest scope
    // and entry.
    AiChatDestination(navigateToLogin, navController, isLoggedIn)
}(this, backStackEntry)

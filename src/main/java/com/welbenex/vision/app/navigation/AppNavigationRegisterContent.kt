/*
 * Shows the registration destination with a RegisterViewModel and wires the screen's callbacks to
 * navigation and the shared login flag. A successful registration sets isLoggedIn to true,
 * refreshes the discover settings cache on the supplied scope, and opens discover. registerScreen
 * builds a new content holder on every call and invokes Content with the back-stack entry.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.ui.login.RegisterScreen
import com.welbenex.vision.app.ui.login.RegisterViewModel
import kotlinx.coroutines.CoroutineScope

class AppNavigationRegisterContent(
    private val scope: CoroutineScope,
    private val navController: NavHostController,
    private val isLoggedIn: MutableState<Boolean?>
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        // Without a factory the view model comes from the default one, scoped to this register
        // entry, so it survives recomposition until the entry is popped.
        val viewModel: RegisterViewModel = viewModel()
        // The login link goes up one entry rather than pushing a new login, and the agreement and
        // privacy links open the web page route with fixed page keys.
        RegisterScreen(
            viewModel = viewModel,
            onRegisterSuccess = remember(scope, navController) {
                {
                    // The flag is set first, then the cache refresh starts, and only then does
                    // navigation leave the form.
                    isLoggedIn.value = true
                    refreshDiscoverSettingsCache(scope)
                    navController.navigate("discover") {
                        // Removing "register" and the login beneath it from the back stack means Back
                        // from discover cannot return to either form.
                        popUpTo("login") { inclusive = true }
                    }
                }
            },
            onNavigateToLogin = remember(navController) {
                { navController.navigateUp() }
            },
            onAgreementClick = remember(navController) {
                { navController.navigate(com.welbenex.vision.app.navigation.Routes.webPageRoute("user_agreement")) }
            },
            onPrivacyClick = remember(navController) {
                { navController.navigate(com.welbenex.vision.app.navigation.Routes.webPageRoute("privacy_policy")) }
            }
        )
    }
}

/** "register" 路由表调用的入口，交给 [AppNavigationRegisterContent]。 */
@Composable
internal fun AnimatedContentScope.registerScreen(
    scope: CoroutineScope,
    navController: NavHostController,
    isLoggedIn: MutableState<Boolean?>,
    backStackEntry: NavBackStackEntry
) = with(AppNavigationRegisterContent(scope, navController, isLoggedIn)) { Content(backStackEntry) }

/*
 * Shows the settings screen and turns its auth-required signal into navigation. The class and the
 * private composable both fetch the "profile" view model, read its current user and create the
 * "settings" view model from it. The class sends either signal value through a helper that clears
 * the shared login flag and then navigates to login. The composable branches on the value and
 * clears the whole back stack on false. The internal settingsScreen entry forwards its four
 * arguments to that composable.
 */
package com.welbenex.vision.app.navigation

import android.content.Context

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.welbenex.vision.app.ui.profile.ProfileViewModel
import com.welbenex.vision.app.ui.settings.SettingsScreen
import com.welbenex.vision.app.ui.settings.SettingsViewModel

class SettingsRoute(
    private val context: Context,
    private val navController: NavHostController,
    private val isLoggedIn: MutableState<Boolean?>,
) {

    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {

        // Fetched, or created with the default factory, under key "profile" in the current view
        // model store owner.
        val profileViewModel: ProfileViewModel = viewModel(key = "profile")
        // The user is read on each composition and passed to the settings view model's
        // constructor.
        val settingsUser = profileViewModel.uiState.value.user
        // The initializer runs only when no "settings" instance exists, so a user that changes
        // later does not reach an already created view model.
        val settingsViewModel = viewModel<SettingsViewModel>(
            key = "settings",
            initializer = remember(context, settingsUser) {
                {
                    SettingsViewModel(
                        context = context,
                        user = settingsUser,
                    )
                }
            },
        )
        SettingsScreen(
            viewModel = settingsViewModel,
            onBack = remember(navController) {
                {
                    navController.navigateUp()
                    Unit
                }
            },
            onAuthRequired = remember(navController) {
                { switchedAccount: Boolean ->
                    // This wrapper sends both outcomes to login, even when another saved account
                    // took over after deactivation.
                    if (switchedAccount) {
                        redirectToLoginOnBack(navController = navController, isLoggedIn = isLoggedIn)
                    } else {
                        redirectToLogin(navController = navController, isLoggedIn = isLoggedIn)
                    }
                }
            },
        )
    }

    private fun redirectToLogin(navController: NavHostController, isLoggedIn: MutableState<Boolean?>) {
        // The flag is cleared before navigating, so anything reading it sees logged out once login
        // is shown.
        isLoggedIn.value = false
        navController.navigate("login") {
            // If "login" is already on the back stack, it and every entry above it are popped
            // before a new one is pushed. If not, nothing is popped and settings stays beneath
            // login.
            popUpTo("login") {
                inclusive = true
            }
        }
    }

    private fun redirectToLoginOnBack(
        navController: NavHostController,
        isLoggedIn: MutableState<Boolean?>,
    ) {
        isLoggedIn.value = false
        navController.navigate("login") {
            popUpTo("login") {
                inclusive = true
            }
        }
    }
}

@Composable
private fun androidx.compose.animation.AnimatedContentScope.SettingsRoute(
    context: Context,
    controller: NavHostController,
    loggedIn: androidx.compose.runtime.MutableState<Boolean?>,
    entry: NavBackStackEntry
) {
    val profileViewModel: ProfileViewModel = viewModel(key = "profile")
    val user = profileViewModel.uiState.value.user
    val viewModel: SettingsViewModel = viewModel(key = "settings") {
        SettingsViewModel(context, user)
    }
    com.welbenex.vision.app.ui.settings.SettingsScreen(
        viewModel = viewModel,
        onBack = { controller.navigateUp() },
        onAuthRequired = { authenticated ->
            if (authenticated) {
                resetToCurrentAccountHome(controller, loggedIn)
            } else {
                loggedIn.value = false
                controller.navigate("login") {
                    // Popping up to the graph's start destination inclusively empties the back
                    // stack, so the new login entry is the only one left.
                    popUpTo(controller.graph.startDestinationId) {
                        inclusive = true
                    }
                }
            }
        }
    )
}

/** "settings" 路由表调用的入口，交给上面的 [SettingsRoute]。 */
@Composable
internal fun AnimatedContentScope.settingsScreen(
    context: Context,
    controller: NavHostController,
    loggedIn: MutableState<Boolean?>,
    entry: NavBackStackEntry
) = SettingsRoute(context, controller, loggedIn, entry)

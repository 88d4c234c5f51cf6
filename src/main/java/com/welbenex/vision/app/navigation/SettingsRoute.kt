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

/**
 * Holds the login state shared with the rest of navigation; both logout paths set it to false
 * before leaving this screen.
 */
class SettingsRoute(
    private val context: Context,
    private val navController: NavHostController,
    private val isLoggedIn: MutableState<Boolean?>,
) {

    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {

        // The "profile" key must match the key used where the profile screen creates its view
        // model, so the same instance is reused here.
        val profileViewModel: ProfileViewModel = viewModel(key = "profile")
        val settingsUser = profileViewModel.uiState.value.user
        // The initializer only runs when no view model exists under "settings" yet, so a later
        // change of user does not rebuild it.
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
                    // Gives the lambda a Unit result, discarding the Boolean that navigateUp
                    // returns.
                    Unit
                }
            },
            onLogoutToLogin = remember(navController) {
                {
                    redirectToLogin(navController = navController, isLoggedIn = isLoggedIn)
                }
            },
            onAccountDeleted = remember(navController) {
                {
                    redirectToLoginOnBack(navController = navController, isLoggedIn = isLoggedIn)
                }
            },
        )
    }

    private fun redirectToLogin(navController: NavHostController, isLoggedIn: MutableState<Boolean?>) {
        // Flipped before navigating so routes that read isLoggedIn already see the logged-out
        // state.
        isLoggedIn.value = false
        navController.navigate("login") {
            // Removes any existing login entry together with everything above it, so only the
            // fresh login entry stays on top.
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

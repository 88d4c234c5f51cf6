/*
 * Builds the follow-list screen for one back-stack entry. It reads the user id and starting tab
 * from the route arguments and creates the view model through a factory given the application
 * context. It then wires back, profile and login navigation into the screen.
 */
package com.welbenex.vision.app.navigation

import android.app.Application
import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.ui.followlist.FollowListScreen
import com.welbenex.vision.app.ui.followlist.FollowListViewModel

class FollowListDestination(
    private val context: Context,
    private val navController: NavHostController,
    private val navigateToLogin: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // If the bundle or the key is missing, the id becomes an empty string, and that string
        // still goes to the factory.
        val userId = backStackEntry.arguments?.getString("userId") ?: ""
        // When the bundle exists but lacks the key, getInt itself returns 0; the elvis operator
        // only covers a null bundle.
        val initialTab = backStackEntry.arguments?.getInt("initialTab") ?: 0
        val vm: FollowListViewModel = viewModel(
            factory = FollowListViewModel.Factory(
                context.applicationContext as Application, userId, initialTab
            )
        )
        FollowListScreen(
            viewModel = vm,
            onNavigateBack = { navController.navigateUp() },
            onNavigateToUserProfile = { uid -> navController.navigate(Routes.userProfileRoute(uid.toString())) },
            onNavigateToLogin = navigateToLogin
        )
    }
}

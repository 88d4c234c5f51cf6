/*
 * Shows the help document screen as a navigation destination, with a back action that returns up
 * the navigation stack.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.ui.seedproduct.HelpDocScreen
import com.welbenex.vision.app.ui.seedproduct.HelpDocViewModel

class HelpDocDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // viewModel() reuses the instance held by the current ViewModelStoreOwner, so
        // recomposition keeps the same screen state.
        HelpDocScreen(
            viewModel = viewModel<HelpDocViewModel>(),
            onBack = { navController.navigateUp() },
        )
    }
}

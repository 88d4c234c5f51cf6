/*
 * Shows the seed orders screen and maps its callbacks to navigation: back goes up, and the wallet
 * action pushes the points wallet route above this entry.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.ui.seedproduct.MySeedOrdersScreen
import com.welbenex.vision.app.ui.seedproduct.MySeedOrdersViewModel

class MySeedOrdersDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // navigate throws IllegalArgumentException if the graph has no destination for this exact
        // route string.
        MySeedOrdersScreen(
            viewModel = viewModel<MySeedOrdersViewModel>(),
            onBack = { navController.navigateUp() },
            onPointsWallet = { navController.navigate("seed_product_points_wallet") },
        )
    }
}

/*
 * Shows the points wallet screen, sending back up the stack and the lottery action forward to the
 * shake lotto route, which sits above this entry.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.ui.seedproduct.PointsWalletScreen
import com.welbenex.vision.app.ui.seedproduct.PointsWalletViewModel

class PointsWalletDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // With no navigation options given, each tap adds a new entry, so two taps stack two lotto
        // screens.
        PointsWalletScreen(
            viewModel = viewModel<PointsWalletViewModel>(),
            onBack = { navController.navigateUp() },
            onShakeLotto = { navController.navigate("seed_product_shake_lotto") },
        )
    }
}

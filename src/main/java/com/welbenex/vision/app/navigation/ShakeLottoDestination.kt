/*
 * Shows the shake lotto screen, linking it onward to the lottery prizes route, with back moving up
 * the stack to the previous entry.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.ui.seedproduct.ShakeLottoScreen
import com.welbenex.vision.app.ui.seedproduct.ShakeLottoViewModel

class ShakeLottoDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The prizes route is pushed rather than replacing this entry, so going back from prizes
        // returns here.
        ShakeLottoScreen(
            viewModel = viewModel<ShakeLottoViewModel>(),
            onBack = { navController.navigateUp() },
            onMyLotteryPrizes = { navController.navigate("seed_product_my_lottery_prizes") },
        )
    }
}

/*
 * Shows the lottery prizes screen as a navigation destination; the only exit wired here goes up
 * the stack through the shared navigation controller.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.ui.seedproduct.MyLotteryPrizesScreen
import com.welbenex.vision.app.ui.seedproduct.MyLotteryPrizesViewModel

class MyLotteryPrizesDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // navigateUp returns false instead of throwing when it cannot move up, and that result is
        // discarded here.
        MyLotteryPrizesScreen(
            viewModel = viewModel<MyLotteryPrizesViewModel>(),
            onBack = { navController.navigateUp() },
        )
    }
}

/*
 * Holds the helpers shared by the seed-product tests: a set of sub-page routes for a NavHost, and
 * a wait for text to appear or vanish.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.welbenex.vision.app.navigation.seedProductHelpDocScreen
import com.welbenex.vision.app.navigation.seedProductMyApplicationsScreen
import com.welbenex.vision.app.navigation.seedProductMyLotteryPrizesScreen
import com.welbenex.vision.app.navigation.seedProductMyOrdersScreen
import com.welbenex.vision.app.navigation.seedProductPointsWalletScreen
import com.welbenex.vision.app.navigation.seedProductShakeLottoScreen

/** The seed sub-page routes as the route table (AppNavGraph.kt) registers them; the detail route is left empty. */
fun NavGraphBuilder.seedSubPages(nav: NavHostController) {
    composable("seed_product_my_applications") { seedProductMyApplicationsScreen(nav, it) }
    composable("seed_product_my_orders") { seedProductMyOrdersScreen(nav, it) }
    composable("seed_product_points_wallet") { seedProductPointsWalletScreen(nav, it) }
    composable("seed_product_shake_lotto") { seedProductShakeLottoScreen(nav, it) }
    composable("seed_product_my_lottery_prizes") { seedProductMyLotteryPrizesScreen(nav, it) }
    composable("seed_product_help_doc") { seedProductHelpDocScreen(nav, it) }
    // Registered empty so that taps opening a product can be checked on the back stack without
    // rendering the detail screen.
    composable("seed_product_detail/{productId}", listOf(navArgument("productId") { type = NavType.StringType })) {}
}

/**
 * Waits up to 10 seconds until the presence of any node containing the text equals present; with
 * present false it waits for the text to vanish, and a timeout throws from waitUntil.
 */
fun ComposeContentTestRule.waitForText(text: String, present: Boolean = true) = waitUntil(10_000) {
    onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() == present
}

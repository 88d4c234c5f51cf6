/*
 * Registers and renders the seed product sub-pages in two layers. The private NavGraphBuilder
 * extensions each add one string-keyed composable route, build that screen's view model and turn
 * its callbacks into navController calls. These callbacks form a forward chain: shopping
 * applications, then orders, points wallet, shake lotto and lottery prizes, with every screen's
 * back action calling navigateUp. The internal AnimatedContentScope functions are what the route
 * table calls; each builds a per-page wrapper object and invokes it with the current scope and
 * back stack entry.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.welbenex.vision.app.ui.seedproduct.MyLotteryPrizesScreen
import com.welbenex.vision.app.ui.seedproduct.MyLotteryPrizesViewModel
import com.welbenex.vision.app.ui.seedproduct.MySeedOrdersScreen
import com.welbenex.vision.app.ui.seedproduct.MySeedOrdersViewModel
import com.welbenex.vision.app.ui.seedproduct.MyShoppingApplicationsScreen
import com.welbenex.vision.app.ui.seedproduct.MyShoppingApplicationsViewModel
import com.welbenex.vision.app.ui.seedproduct.PointsWalletScreen
import com.welbenex.vision.app.ui.seedproduct.PointsWalletViewModel
import com.welbenex.vision.app.ui.seedproduct.ShakeLottoScreen
import com.welbenex.vision.app.ui.seedproduct.ShakeLottoViewModel

// Destination screens for the seed product section. Each one obtains its
// view model and wires its navigation callbacks.

private fun NavGraphBuilder.myShoppingApplications(
    navController: NavHostController
) {
    // The route string must equal the literal that other screens pass to navigate, such as
    // "seed_product_my_orders" below, so renaming one means renaming both.
    composable(
        route = "seed_product_my_shopping_applications"
    ) {
        // Inside a composable destination, viewModel() with no owner argument is scoped to this
        // back stack entry. The view model survives recomposition while the entry stays on the
        // stack, and a new one is created after the entry is popped and the page is opened again.
        val vm: MyShoppingApplicationsViewModel = viewModel()
        // Only this screen leads outside the section, building a product detail route from the
        // clicked id through Routes.seedProductDetailRoute.
        MyShoppingApplicationsScreen(
            viewModel = vm,
            onBack = { navController.navigateUp() },
            onProductClick = { productId ->
                navController.navigate(Routes.seedProductDetailRoute(productId))
            },
            onMyOrdersClick = {
                navController.navigate("seed_product_my_orders")
            }
        )
    }
}

private fun NavGraphBuilder.mySeedOrders(
    navController: NavHostController
) {
    composable(
        route = "seed_product_my_orders"
    ) {
        val vm: MySeedOrdersViewModel = viewModel()
        // Back pops one entry with navigateUp, so it returns to whichever page opened orders
        // rather than always to applications.
        MySeedOrdersScreen(
            viewModel = vm,
            onBack = { navController.navigateUp() },
            onPointsWallet = {
                navController.navigate("seed_product_points_wallet")
            }
        )
    }
}

private fun NavGraphBuilder.pointsWallet(
    navController: NavHostController
) {
    composable(
        route = "seed_product_points_wallet"
    ) {
        val vm: PointsWalletViewModel = viewModel()
        PointsWalletScreen(
            viewModel = vm,
            onBack = { navController.navigateUp() },
            onShakeLotto = {
                navController.navigate("seed_product_shake_lotto")
            }
        )
    }
}

private fun NavGraphBuilder.shakeLotto(
    navController: NavHostController
) {
    composable(
        route = "seed_product_shake_lotto"
    ) {
        val vm: ShakeLottoViewModel = viewModel()
        ShakeLottoScreen(
            viewModel = vm,
            onBack = { navController.navigateUp() },
            onMyLotteryPrizes = {
                navController.navigate("seed_product_my_lottery_prizes")
            }
        )
    }
}

private fun NavGraphBuilder.myLotteryPrizes(
    navController: NavHostController
) {
    composable(
        route = "seed_product_my_lottery_prizes"
    ) {
        val vm: MyLotteryPrizesViewModel = viewModel()
        // This is the end of the chain, so the only callback is back.
        MyLotteryPrizesScreen(
            viewModel = vm,
            onBack = { navController.navigateUp() }
        )
    }
}

// Entries of the route table (AppNavGraph.kt) for the seed product sub-pages; each one runs the
// page's wrapper class.

@Composable
internal fun AnimatedContentScope.seedProductMyApplicationsScreen(navController: NavHostController, entry: NavBackStackEntry) {
    // remember keyed on navController creates the wrapper once per controller and keeps it across
    // recompositions. A different controller instance builds a new wrapper. The trailing call uses
    // the wrapper's invoke operator with this scope and the entry on every composition.
    remember(navController) { MyShoppingApplicationsRoute(navController) }(this, entry)
}

@Composable
internal fun AnimatedContentScope.seedProductMyOrdersScreen(navController: NavHostController, entry: NavBackStackEntry) {
    remember(navController) { MySeedOrdersDestination(navController) }(this, entry)
}

@Composable
internal fun AnimatedContentScope.seedProductPointsWalletScreen(navController: NavHostController, entry: NavBackStackEntry) {
    remember(navController) { PointsWalletDestination(navController) }(this, entry)
}

@Composable
internal fun AnimatedContentScope.seedProductShakeLottoScreen(navController: NavHostController, entry: NavBackStackEntry) {
    remember(navController) { ShakeLottoDestination(navController) }(this, entry)
}

@Composable
internal fun AnimatedContentScope.seedProductMyLotteryPrizesScreen(navController: NavHostController, entry: NavBackStackEntry) {
    remember(navController) { MyLotteryPrizesDestination(navController) }(this, entry)
}

@Composable
internal fun AnimatedContentScope.seedProductHelpDocScreen(navController: NavHostController, entry: NavBackStackEntry) {
    // This follows the same pattern as the other route table functions but has no NavGraphBuilder
    // registration among the destinations above.
    remember(navController) { HelpDocDestination(navController) }(this, entry)
}

/*
 * Builds the seed product list destination and wires each entry on the list screen to a navigation
 * action. Five entries (apply, my applications, my orders, points wallet and shake lotto) check
 * the shared isLoggedIn state when clicked and call the login callback instead when the user is
 * logged out. Help docs and product clicks navigate without that check.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.data.model.SeedProduct
import com.welbenex.vision.app.ui.seedproduct.SeedProductListScreen
import com.welbenex.vision.app.ui.seedproduct.SeedProductListViewModel

/**
 * 种子商品模块 - 商品列表路由包装
 *
 * 商品详情跳转使用 [Routes.seedProductDetailRoute]（含 productId）。
 * 需要登录的入口在未登录时跳转到登录页。
 */
internal class SeedProductListRoute(
    private val navigateToLogin: () -> Unit,
    private val navController: NavHostController,
    private val isLoggedIn: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val model: SeedProductListViewModel = viewModel()
        // The state is read inside the lambda, so a login that happens after composition is seen
        // on the next click. A false value diverts to navigateToLogin, and nothing is pushed onto
        // the back stack.
        val onApply: () -> Unit = {
            if (isLoggedIn.value != true) navigateToLogin()
            else navController.navigate("seed_product_apply")
        }
        val onMyApplications: () -> Unit = {
            if (isLoggedIn.value != true) navigateToLogin()
            else navController.navigate("seed_product_my_applications")
        }
        val onMyOrders: () -> Unit = {
            if (isLoggedIn.value != true) navigateToLogin()
            else navController.navigate("seed_product_my_orders")
        }
        val onPointsWallet: () -> Unit = {
            if (isLoggedIn.value != true) navigateToLogin()
            else navController.navigate("seed_product_points_wallet")
        }
        val onShakeLotto: () -> Unit = {
            if (isLoggedIn.value != true) navigateToLogin()
            else navController.navigate("seed_product_shake_lotto")
        }
        // Help docs stay reachable while logged out.
        val onHelpDoc: () -> Unit = {
            navController.navigate("seed_product_help_doc")
        }
        // Only the product's id travels in the route, so id 42 becomes
        // Routes.seedProductDetailRoute(42); the rest of the SeedProduct is not passed along.
        val onProductClick: (SeedProduct) -> Unit = { product ->
            navController.navigate(Routes.seedProductDetailRoute(product.id))
        }
        SeedProductListScreen(
            viewModel = model,
            onApply = onApply,
            onMyApplications = onMyApplications,
            onMyOrders = onMyOrders,
            onPointsWallet = onPointsWallet,
            onShakeLotto = onShakeLotto,
            onHelpDoc = onHelpDoc,
            onProductClick = onProductClick,
        )
    }
}

/*
 * Wraps the shopping-applications screen as a navigation destination: each invocation obtains the
 * view model and builds three callbacks on the shared NavHostController (go back, open a product
 * detail by id, open the orders route), then hands them to the screen.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.ui.seedproduct.MyShoppingApplicationsScreen
import com.welbenex.vision.app.ui.seedproduct.MyShoppingApplicationsViewModel

/**
 * 装备领取申请页路由包装
 */
internal class MyShoppingApplicationsRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Resolved through the composition's ViewModelStoreOwner, so recompositions get the same
        // instance.
        val model: MyShoppingApplicationsViewModel = viewModel()
        val onBack: () -> Unit = { navController.navigateUp() }
        // The raw id goes straight into Routes.seedProductDetailRoute, the same detail destination
        // the list screen opens.
        val onProductClick: (Int) -> Unit = { id ->
            navController.navigate(Routes.seedProductDetailRoute(id))
        }
        val onMyOrders: () -> Unit = {
            navController.navigate("seed_product_my_orders")
        }
        MyShoppingApplicationsScreen(
            viewModel = model,
            onBack = onBack,
            onProductClick = onProductClick,
            onMyOrdersClick = onMyOrders,
        )
    }
}

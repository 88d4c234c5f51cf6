/*
 * Connects the seed product apply screen to navigation by fetching its view model and passing two
 * callbacks: one that pops back with navigateUp, and one that opens the my-applications route by
 * its plain string name.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.ui.seedproduct.SeedProductApplyScreen
import com.welbenex.vision.app.ui.seedproduct.SeedProductApplyViewModel

/** 种子商品申领页路由包装 */
internal class SeedProductApplyRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val model: SeedProductApplyViewModel = viewModel()
        val onBack: () -> Unit = {
            navController.navigateUp()
        }
        // This is the same route string the list screen uses for its my-applications entry, but
        // here it is not guarded by a login check.
        val onMyApplications: () -> Unit = {
            navController.navigate("seed_product_my_applications")
        }
        SeedProductApplyScreen(
            viewModel = model,
            onBack = onBack,
            onViewApplications = onMyApplications,
        )
    }
}

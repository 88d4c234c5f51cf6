/*
 * Holds the composable route bodies and coroutine helpers for the profile QR and seed product
 * destinations. The lowercase entry functions that the route table calls hand off to the Route
 * composables. Each route reads its id from the back stack entry as a string and parses it to Int.
 * If that fails, it pops back. Otherwise it gets a ViewModel and gives the screen callbacks that
 * navigate by route string. The caller's isLoggedIn state is read each time a callback fires.
 * Suspending work runs on a caller-supplied or remembered coroutine scope.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.welbenex.vision.app.data.model.SeedProduct
import com.welbenex.vision.app.ui.profile.ProfileQrScreen
import com.welbenex.vision.app.ui.seedproduct.CLOUD_PLATFORM_SOURCE
import com.welbenex.vision.app.ui.seedproduct.SeedProductApplyScreen
import com.welbenex.vision.app.ui.seedproduct.SeedProductApplyViewModel
import com.welbenex.vision.app.ui.seedproduct.SeedProductDetailScreen
import com.welbenex.vision.app.ui.seedproduct.SeedProductDetailViewModel
import com.welbenex.vision.app.ui.seedproduct.SeedProductListScreen
import com.welbenex.vision.app.ui.seedproduct.SeedProductListViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Route bodies of AppNavigation's NavHost: the profile QR screen and the seed product screens.

internal fun onProfileQrResult(
    scope: CoroutineScope,
    navController: NavHostController,
    userId: String,
    payload: String?,
    handleResult: suspend (String?, NavHostController, String) -> Unit,
) {
    // The coroutine belongs to the caller's scope, so cancelling that scope stops handleResult
    // partway. Arguments are reordered to payload, controller, user id, and a null payload is
    // passed on unchanged.
    scope.launch {
        handleResult(payload, navController, userId)
    }
}

/**
 * The argument is declared as a string rather than an int, so any path segment reaches the route,
 * which does its own parsing below.
 */
internal val userIdArgument: NavArgumentBuilder.() -> Unit = {
    type = NavType.StringType
}

@Composable
internal fun ProfileQrRoute(navController: NavHostController, backStackEntry: NavBackStackEntry) {
    // For example, "42" gives 42, while "abc", " 42", an empty value or a missing argument gives
    // null, because toIntOrNull does not trim.
    val userId = backStackEntry.arguments?.getString("userId")?.toIntOrNull()
    if (userId == null) {
        // No usable user id: leave the screen.
        LaunchedEffect(Unit) {
            // LaunchedEffect(Unit) runs the pop once when this branch enters composition, not on
            // every recomposition.
            navController.popBackStack()
        }
        // A blank full-size placeholder shows until the pop takes effect.
        Box(Modifier.fillMaxSize())
    } else {
        // The first callback goes up one level, and the second opens the "scan" route.
        ProfileQrScreen(
            userId,
            { navController.navigateUp() },
            { navController.navigate("scan") },
        )
    }
}

/** "profile_qr/{userId}" 的参数：按字符串读取，见 [ProfileQrRoute]。 */
internal fun profileQrUserIdArg(builder: NavArgumentBuilder) = userIdArgument(builder)

/** "profile_qr/{userId}" 路由表调用的入口，交给 [ProfileQrRoute]。 */
@Composable
internal fun profileQrScreen(navController: NavHostController, backStackEntry: NavBackStackEntry) =
    ProfileQrRoute(navController, backStackEntry)

@Composable
internal fun SeedProductListRoute(
    onRequireLogin: () -> Unit,
    navController: NavHostController,
    scope: CoroutineScope,
    isLoggedIn: MutableState<Boolean?>,
    openExternalProduct: suspend (SeedProduct, NavHostController) -> Unit,
) {
    // Without a factory, the ViewModel is looked up in the current ViewModelStoreOwner, so
    // recompositions reuse the same instance.
    val viewModel: SeedProductListViewModel = viewModel()
    // Five of the positional callbacks check login first: apply, applications, orders, wallet and
    // lotto. The help doc and product taps open without a login check.
    SeedProductListScreen(
        viewModel,
        {
            // A check of "!= true" treats both false and a not-yet-known null as logged out. The
            // state is read at tap time, not when the screen was composed.
            if (isLoggedIn.value != true) {
                onRequireLogin()
            } else {
                navController.navigate("seed_product_apply")
            }
        },
        {
            if (isLoggedIn.value != true) {
                onRequireLogin()
            } else {
                navController.navigate("seed_product_my_applications")
            }
        },
        {
            if (isLoggedIn.value != true) {
                onRequireLogin()
            } else {
                navController.navigate("seed_product_my_orders")
            }
        },
        {
            if (isLoggedIn.value != true) {
                onRequireLogin()
            } else {
                navController.navigate("seed_product_points_wallet")
            }
        },
        {
            if (isLoggedIn.value != true) {
                onRequireLogin()
            } else {
                navController.navigate("seed_product_shake_lotto")
            }
        },
        { navController.navigate("seed_product_help_doc") },
        { product: SeedProduct ->
            // Products from platform source -1 are opened asynchronously instead of the detail page.
            if (product.platformSource == CLOUD_PLATFORM_SOURCE) {
                // The product opener is a suspend function, so it runs on the scope passed in
                // rather than inside the click handler.
                scope.launch {
                    openExternalProduct(product, navController)
                }
            } else {
                // Every other product opens the detail route built from its numeric id.
                navController.navigate(Routes.seedProductDetailRoute(product.id))
            }
        },
    )
}

@Composable
internal fun SeedProductApplyRoute(navController: NavHostController) {
    val viewModel: SeedProductApplyViewModel = viewModel()
    // The first callback goes up, and the second opens the my-applications list.
    SeedProductApplyScreen(
        viewModel,
        { navController.navigateUp() },
        { navController.navigate("seed_product_my_applications") },
    )
}

// Entries of the route table (AppNavGraph.kt) for the seed product list, apply and detail routes.

@Composable
internal fun seedProductsScreen(
    onRequireLogin: () -> Unit,
    navController: NavHostController,
    scope: CoroutineScope,
    isLoggedIn: MutableState<Boolean?>,
    backStackEntry: NavBackStackEntry,
) {
    // Cloud (life) products open as a web page with a login ticket instead of the detail page.
    SeedProductListRoute(onRequireLogin, navController, scope, isLoggedIn, ::openSeedProductWeb)
}

@Composable
internal fun seedProductApplyScreen(navController: NavHostController, backStackEntry: NavBackStackEntry) {
    SeedProductApplyRoute(navController)
}

/**
 * The product id is read as a string, like the user id, and parsed to Int inside
 * seedProductDetailScreen.
 */
internal val productIdArg: NavArgumentBuilder.() -> Unit = {
    type = NavType.StringType
}

@Composable
internal fun seedProductDetailScreen(
    navController: NavHostController,
    onRequireLogin: () -> Unit,
    isLoggedIn: MutableState<Boolean?>,
    backStackEntry: NavBackStackEntry,
) {
    // Parsed like the profile QR id: a missing or non-numeric id leaves the screen.
    val productId = backStackEntry.arguments?.getString("productId")?.toIntOrNull()
    // For example, an id of "7" continues to the screen, while "x7" pops back.
    if (productId == null) {
        LaunchedEffect(Unit) {
            navController.popBackStack()
        }
        Box(Modifier.fillMaxSize())
        // Returning early means that no scope or ViewModel is created for an id that failed to
        // parse.
        return
    }
    // Leaving composition cancels this scope, which also ends any back navigation still in
    // progress.
    val scope = rememberCoroutineScope()
    // The factory passes the productId to the ViewModel. It is used only when this owner has no
    // ViewModel yet; otherwise the existing instance is returned.
    val viewModel: SeedProductDetailViewModel = viewModel(factory = SeedProductDetailViewModelFactory(productId))
    SeedProductDetailScreen(
        viewModel = viewModel,
        onBack = { scope.launch { goBackFromSeedDetail(navController) } },
        onSubmitOrderClick = {
            // Ordering needs a login; the dialog asks for the shop's order number.
            if (isLoggedIn.value != true) {
                // Both false and null login states go to the login prompt.
                onRequireLogin()
            } else {
                viewModel.openSubmitDialog()
            }
        },
        onNavigateToUserProfile = { userId ->
            navController.navigate(Routes.userProfileRoute(userId.toString()))
        },
    )
}

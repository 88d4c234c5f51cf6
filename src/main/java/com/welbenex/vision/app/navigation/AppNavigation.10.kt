/*
 * Builds the app's Compose navigation graph, which starts at "home" and also holds a help page and
 * a seed product detail screen. A launched effect reads the login state once from the user and
 * token stores into a nullable flag. The product detail submit callback checks that flag and sends
 * anyone not known to be logged in to "profile" through onLoginRequired. Jumps between top-level
 * sections all use the same popUpTo("home") options with saved and restored state. Each
 * destination gets its view model from Compose's viewModel helper, scoped to its own back-stack
 * entry.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.welbenex.vision.app.data.store.TokenStore
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.ui.following.FollowingScreen
import com.welbenex.vision.app.ui.following.FollowingViewModel
import com.welbenex.vision.app.ui.seedproduct.HelpDocScreen
import com.welbenex.vision.app.ui.seedproduct.HelpDocViewModel
import com.welbenex.vision.app.ui.seedproduct.SeedProductDetailScreen
import com.welbenex.vision.app.ui.seedproduct.SeedProductDetailViewModel
import kotlinx.coroutines.launch

@Composable
fun AppNavigation() {
    val navController = rememberNavController()
    val discoverRepository = remember { DiscoverRepository() }
    val adminRepository = remember { AdminRepository() }
    val pushTokenRepository = remember { PushTokenRepository() }
    val socialRepository = remember { SocialRepository() }
    val userRepository = remember { UserRepository() }
    val version by socialRepository.version.collectAsState()
    val scope = rememberCoroutineScope()
    // Three states: null means the stores have not been read yet, false means logged out and true
    // means logged in. Callers compare against true, so null counts as logged out.
    var isLoggedIn by remember { mutableStateOf<Boolean?>(null) }
    LaunchedEffect(Unit) {
        // The user counts as logged in only if a user is stored and the token is neither null nor
        // blank. A stored user with an empty token gives false.
        isLoggedIn = UserStore.getUser() != null && !TokenStore.getToken().isNullOrBlank()
    }
    val pushRegisteredInSession = remember { mutableStateOf(false) }
    fun refreshDiscoverSettingsCache() {
        scope.launch {
    
        }
    }
    // The popUpTo, launchSingleTop and restoreState options switch sections like a tab. The stack
    // is popped back to "home" and the popped entries' state is saved. Only one "profile" entry
    // can sit on top. State saved for "profile" earlier is brought back.
    val onLoginRequired: () -> Unit = {
        navController.navigate("profile") {
            popUpTo("home") { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }

    DiscoverSettingsCache.markRefreshStarted()
    LaunchedEffect(Unit) {
        refreshDiscoverSettingsCache()
    }
        // New screens fade in over 220 ms while sliding up from a fourteenth of their height. For
        // a 1400 px tall screen that is a 100 px start offset. Screens leaving on back fade out
        // over 180 ms and slide down by the same fraction.
        NavHost(
            navController = navController,
            startDestination = "home",
            modifier = Modifier.fillMaxSize(),
            enterTransition = { fadeIn(tween(220)) + slideInVertically(tween(220)) { it / 14 } },
            exitTransition = { fadeOut(tween(180)) },
            popEnterTransition = { fadeIn(tween(220)) },
            popExitTransition = { fadeOut(tween(180)) + slideOutVertically(tween(180)) { it / 14 } },
        ) {
            // The help page has no arguments, so the default view model factory can create its
            // view model.
            composable("profile/help") {
                val vm: HelpDocViewModel = viewModel()
                HelpDocScreen(
                    viewModel = vm,
                    onBack = { navController.navigateUp() },
                )
            }
            // The IntType argument makes navigation parse the path segment as an Int. For example,
            // "seed_product/42" gives productId 42.
            composable(
                "seed_product/{productId}",
                arguments = listOf(
                    navArgument("productId") { type = NavType.IntType },
                ),
            ) { backStackEntry ->
                val productId = backStackEntry.arguments?.getInt("productId")
                // productId here is null only when the whole arguments bundle is missing, because
                // getInt returns a plain Int once a bundle exists.
                if (productId == null) {
                    // 인자 Bundle이 없으면 빈 화면을 두고 이전 화면으로 돌아간다.
                    LaunchedEffect(Unit) {
                        navController.navigateUp()
                    }
                    Box(modifier = Modifier.fillMaxSize())
                } else {
                    // The custom factory passes productId to the view model's constructor. It runs
                    // only when this back-stack entry has no view model yet, so recompositions
                    // reuse the same instance.
                    val detailViewModel: SeedProductDetailViewModel = viewModel(
                        factory = object : ViewModelProvider.Factory {
                            @Suppress("UNCHECKED_CAST")
                            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                                SeedProductDetailViewModel(productId) as T
                        },
                    )
                    SeedProductDetailScreen(
                        viewModel = detailViewModel,
                        onBack = { navController.navigateUp() },
                        onSubmitClick = {
                            // 로그인 상태가 아니면 로그인 처리로 넘기고, 로그인 상태면 제출 다이얼로그를 연다.
                            if (isLoggedIn != true) {
                                // This also covers the moment before the launched effect has set
                                // isLoggedIn, while it is still null.
                                onLoginRequired()
                            } else {
                                detailViewModel.openSubmitDialog()
                            }
                        },
                        onHandlerClick = { handlerUserId ->
                            navController.navigate(Routes.userProfileRoute(handlerUserId.toString()))
                        },
                    )
                }
            }
            // "home" is the start destination and the anchor that every popUpTo in this graph
            // returns to.
            composable("home") {
                val vm: FollowingViewModel = viewModel()
                FollowingScreen(
                    viewModel = vm,
                    onOpenDiscover = {
                        refreshDiscoverSettingsCache()
                        navController.navigate("discover") {
                            // These are the same options as the profile jump. Discover and home
                            // keep their scroll and other saved state when the user switches
                            // between them.
                            popUpTo("home") { saveState = true }
                            launchSingleTop = true
                            restoreState = true
                        }
                    },
                    onOpenLive = {
                        navController.navigate("live_list") {
                            // The live list is reached with the same tab-style options, so
                            // pressing back from it returns to "home".
                            popUpTo("home") { saveState = true }
                            launchSingleTop = true
                            restoreState = true
                        }
                    },
                    onPostClick = { post ->
                        navigateToPost(navController, post)
                    },
                    onPhotoClick = { post, initialPostIds, tappedIndex, tappedMediaId ->
                        navigateToImageViewer(
                            navController = navController,
                            post = post,
                            initialPostIds = initialPostIds,
                            tappedIndex = tappedIndex,
                            tappedMediaId = tappedMediaId,
                        )
                    },
                    onAuthorClick = { navController.navigate("profile") },
                    onInspectorClick = { vm.refresh() },
                )
            }
    }
}

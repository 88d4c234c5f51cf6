/*
 * Builds the discover route's screen by pairing a DiscoverViewModel with remembered navigation
 * callbacks and handing them all to DiscoverScreen. The follow tab checks the shared isLoggedIn
 * state when tapped, and sends the user to login unless it is true. Tab-style moves pop back to
 * discover, saving its state. Posts open post detail, and grid videos open video detail with the
 * grid's id list and position.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.discover.DiscoverScreen
import com.welbenex.vision.app.ui.discover.DiscoverViewModel

/**
 * 发现页 Destination
 */
class DiscoverDestination(
    private val navigateToLogin: () -> Unit,
    private val navController: NavHostController,
    private val isLoggedIn: androidx.compose.runtime.MutableState<Boolean?>,
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // viewModel() resolves against the nearest ViewModelStoreOwner, which under a NavHost is
        // the back stack entry, so the same instance survives recompositions while this entry
        // stays on the stack.
        val discoverViewModel: DiscoverViewModel = viewModel()

        // isLoggedIn is read inside the lambda when it is clicked, not when it is remembered, so
        // it needs no remember key; a null value counts the same as false and leads to login.
        val navigateToHome = remember(navigateToLogin, navController) {
            {
                if (isLoggedIn.value != true) {
                    navigateToLogin()
                } else {
                    navController.navigate("home") {
                        // Discover stays on the stack while anything above it is popped with its
                        // state saved; restoreState then brings back home's saved state, and
                        // launchSingleTop stops repeated taps from stacking copies of home.
                        popUpTo("discover") { saveState = true }
                        launchSingleTop = true
                        restoreState = true
                    }
                }
            }
        }
        val navigateToLiveList = remember(navController) {
            {
                navController.navigate("live_list") {
                    popUpTo("discover") { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            }
        }
        // Image posts and every other non-video type take the same path to post detail, with the
        // numeric id passed as a string in the route.
        val onPostClick = remember(navController) {
            { post: Post ->
                when (post.type) {
                    // 视频由网格点击单独处理
                    "video" -> {}
                    "image" -> navController.navigate(Routes.postDetailRoute(post.id.toString()))
                    else -> navController.navigate(Routes.postDetailRoute(post.id.toString()))
                }
            }
        }
        // The grid supplies the id list and the tapped index, so the detail screen can page
        // through the same posts starting at that one; from is fixed to "discover".
        val onVideoClickFromGrid = remember(navController) {
            { post: Post, initialPostIds: String, index: Int, keyword: String?, tagIds: String? ->
                navController.navigate(Routes.videoDetailRoute(
                    postId = post.id.toString(),
                    initialPostIds = initialPostIds,
                    initialIndex = index,
                    from = "discover",
                    tagId = keyword,
                    tagName = tagIds
                ))
            }
        }
        val navigateToSearch = remember(navController) { { navController.navigate("search") } }
        // Opens the tag drawer through the view model instead of navigating, so it is keyed on the
        // view model, not the nav controller.
        val onTagDrawerClick = remember(discoverViewModel) { { discoverViewModel.openTagDrawer() } }

        DiscoverScreen(
            viewModel = discoverViewModel,
            onNavigateToFollow = navigateToHome,
            onNavigateToLive = navigateToLiveList,
            onPostClick = onPostClick,
            onVideoPostClick = onVideoClickFromGrid,
            onSearchClick = navigateToSearch,
            onMenuClick = onTagDrawerClick
        )
    }
}

/** "discover" 路由表调用的入口，交给 [DiscoverDestination]。 */
@Composable
internal fun AnimatedContentScope.discoverScreen(
    navigateToLogin: () -> Unit,
    navController: NavHostController,
    isLoggedIn: androidx.compose.runtime.MutableState<Boolean?>,
    backStackEntry: NavBackStackEntry,
) = with(DiscoverDestination(navigateToLogin, navController, isLoggedIn)) { Content(backStackEntry) }

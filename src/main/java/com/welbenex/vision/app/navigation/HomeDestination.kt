/*
 * Wires the home route to the following screen. HomeDestination keeps a coroutine scope and the
 * nav controller, and its invoke builds the screen's view model and passes the screen six
 * callbacks that turn user actions into navigation calls. homeScreen builds a destination and
 * invokes it at once with its own animation scope. Each callback is wrapped in remember, keyed on
 * what it captures, so the same lambda is reused across recompositions until one of those keys
 * changes.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.following.FollowingScreen
import com.welbenex.vision.app.ui.following.FollowingViewModel
import kotlinx.coroutines.CoroutineScope

internal class HomeDestination(
    private val scope: CoroutineScope,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Without a factory, viewModel() scopes the instance to the nearest ViewModelStoreOwner,
        // which inside a NavHost is the back stack entry. It therefore lives as long as home stays
        // on the stack.
        val viewModel: FollowingViewModel = viewModel()
        FollowingScreen(viewModel, remember(scope, navController) {
            {
                // This runs before the navigate call, on the scope passed in by the caller rather
                // than one remembered here.
                refreshDiscoverSettingsCache(scope)
                navController.navigate("discover") {
                    // Popping to discover, the stack's root, with saveState keeps home's back stack
                    // for a later switch back. Discover itself is never popped, so it keeps its own
                    // state and is not restored: that would bring back the stack just saved.
                    popUpTo("discover") {
                        saveState = true
                    }
                    launchSingleTop = true
                }
            }
        }, remember(navController) {
            {
                // Unlike the discover switch, this sets restoreState, so a live_list stack saved
                // by an earlier saveState pop comes back. launchSingleTop stops a second tap from
                // stacking a duplicate.
                navController.navigate("live_list") {
                    popUpTo("discover") {
                        saveState = true
                    }
                    launchSingleTop = true
                    restoreState = true
                }
            }
        }, remember(navController) {
            { post: Post ->
                when (post.type) {
                    "image" -> {
                        navController.navigate(Routes.postDetailRoute(post.id.toString()))
                    }
                    "video" -> {
                        // Video posts are opened through the video click callback.
                    }
                    else -> {
                        // Any type other than image or video, for example "text", opens the same
                        // post detail route as an image.
                        navController.navigate(Routes.postDetailRoute(post.id.toString()))
                    }
                }
            }
        }, remember(navController) {
            { post: Post, initialPostIds: String, initialIndex: Int, followingUserId: String? ->
                navController.navigate(
                    Routes.videoDetailRoute(
                        post.id.toString(),
                        initialPostIds,
                        initialIndex,
                        "following",
                        userId = followingUserId,
                    ),
                )
            }
        }, remember(navController) {
            {
                navController.navigate("search")
            }
        }, remember(viewModel) {
            {
                // This is keyed on the view model alone because it only opens the drawer and does
                // no navigation.
                viewModel.openFollowingDrawer()
            }
        })
    }
}

/** "home" 路由表调用的入口（关注页），交给 [HomeDestination]。 */
@Composable
internal fun AnimatedContentScope.homeScreen(
    scope: CoroutineScope,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) = HomeDestination(scope, navController)(this, backStackEntry)

/*
 * Builds the navigation callbacks for the live list destination and hands them to LiveListScreen,
 * along with small helpers that turn a post or a search request into a NavHostController route.
 * liveListDestination gets a LiveListViewModel, wraps each action in a remembered lambda and
 * passes them all to the screen. The Discover and Home actions pop the back stack up to "discover"
 * with saved state and launchSingleTop. Home also restores saved state, but calls
 * navigateBackToEntry instead when the user is not known to be logged in.
 */
package com.welbenex.vision.app.navigation

import android.app.Application
import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.welbenex.vision.app.data.model.Live
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.following.FollowingViewModel
import com.welbenex.vision.app.ui.live.LiveListScreen
import com.welbenex.vision.app.ui.live.LiveListViewModel
import com.welbenex.vision.app.ui.search.SearchScope
import com.welbenex.vision.app.ui.search.SearchScreen
import com.welbenex.vision.app.ui.search.SearchViewModel
import com.welbenex.vision.app.ui.search.SearchViewModelFactory
import kotlinx.coroutines.CoroutineScope

private fun openFollowingDrawerOf(viewModel: FollowingViewModel) {
    viewModel.openFollowingDrawer()
}

private fun navigateToPostDetail(controller: NavHostController, post: Post) {
    // Image posts and any unrecognised type, for example "text", both open the post detail route;
    // only "video" is left to the video callback.
    when (post.type) {
        "image" -> controller.navigate(Routes.postDetailRoute(post.id.toString()))
        // Video posts are opened through the separate video click callback.
        "video" -> Unit
        else -> controller.navigate(Routes.postDetailRoute(post.id.toString()))
    }
}

private fun navigateToFollowingVideo(
    controller: NavHostController,
    post: Post,
    initialPostIds: String,
    index: Int,
    userId: String?
) {
    // The caller's id list and index go into the route unchanged, and the origin is always
    // "following".
    controller.navigate(
        Routes.videoDetailRoute(
            postId = post.id.toString(),
            initialPostIds = initialPostIds,
            initialIndex = index,
            from = "following",
            userId = userId
        )
    )
}

private fun navigateToSearch(controller: NavHostController) {
    controller.navigate(Routes.searchRoute())
}

// 直播列表的搜索入口打开全站搜索
private fun openLiveSearch(controller: NavHostController) = navigateToSearch(controller)

@Composable
private fun liveListDestination(
    context: Context,
    controller: NavHostController,
    coroutineScope: CoroutineScope,
    loggedInState: MutableState<Boolean?>,
    navigateBackToEntry: () -> Unit
) {
    val viewModel: LiveListViewModel = viewModel()
    // Keying remember on coroutineScope and controller keeps the same lambda across recompositions
    // until one of them changes; the settings refresh is started before navigation.
    val onDiscover = remember(coroutineScope, controller) {
        {
            refreshDiscoverSettingsCache(coroutineScope)
            controller.navigate("discover") {
                // Leaving live_list for the root saves its back stack state, and launchSingleTop
                // stops repeated taps from stacking copies. Discover, the root, keeps its own
                // state and is not restored.
                popUpTo("discover") { saveState = true }
                launchSingleTop = true
            }
        }
    }
    // loggedInState is read when the user taps rather than when the lambda is created, so it does
    // not need to be a remember key.
    val onHome = remember(navigateBackToEntry, controller) {
        {
            // Comparing with != true sends both false and null (not yet known) back to the entry
            // flow.
            if (loggedInState.value != true) {
                navigateBackToEntry()
            } else {
                controller.navigate("home") {
                    popUpTo("discover") { saveState = true }
                    launchSingleTop = true
                    // restoreState brings back any state saved earlier for "home".
                    restoreState = true
                }
            }
        }
    }
    // Both search callbacks reach the same search route; onLiveSearch gets there through
    // openLiveSearch.
    val onSearch = remember(controller) { { controller.navigate(Routes.searchRoute()) } }
    val onLiveSearch = remember(controller) { { openLiveSearch(controller) } }
    val onLiveClick = remember(context, viewModel, controller) {
        { live: Live ->
            handleLiveClick(context, viewModel, controller, live)
        }
    }
    LiveListScreen(
        viewModel = viewModel,
        onDiscoverClick = onDiscover,
        onHomeClick = onHome,
        onSearchClick = onSearch,
        onLiveSearchClick = onLiveSearch,
        onLiveClick = onLiveClick
    )
}

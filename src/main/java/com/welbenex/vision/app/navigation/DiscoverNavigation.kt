/*
 * Wires the discover screen into navigation by building remembered click callbacks that turn
 * screen events into route navigations and passing them to DiscoverScreen. A live click is checked
 * by status, and the list of playable lives is stored in PendingLiveList before the live detail
 * route opens. A back click reads a shared boolean state and either navigates home or runs the
 * caller's back action.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.welbenex.vision.app.data.model.Live
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.discover.DiscoverScreen
import com.welbenex.vision.app.ui.discover.DiscoverViewModel
import com.welbenex.vision.app.ui.live.LiveListViewModel

private fun navigateToDailyGreetingFromDiscover(navController: NavHostController) {
    navController.navigate(Routes.dailyGreetingRoute(0))
}

internal fun handleLiveClick(
    context: android.content.Context,
    liveListViewModel: LiveListViewModel,
    navController: NavHostController,
    live: Live
) {
    // A live that has not started only shows a short toast, and no navigation happens.
    if (live.status == "not_started") {
        android.widget.Toast.makeText(context, "直播尚未开始", android.widget.Toast.LENGTH_SHORT).show()
        return
    }
    // The list comes from the current UI state snapshot, without not_started entries: for [A
    // started, B not_started, C ended] it stores [A, C]. It is set before navigate is called.
    val playableLives = liveListViewModel.uiState.value.list.filter { it.status != "not_started" }
    PendingLiveList.lives = playableLives
    navController.navigate(Routes.liveDetailRoute(live.id))
}

@Composable
private fun discoverDestination(
    onNavigateBack: () -> Unit,
    navController: NavHostController,
    tagDrawerState: androidx.compose.runtime.MutableState<Boolean>,
    backStackEntry: androidx.navigation.NavBackStackEntry
) {
    val discoverViewModel: DiscoverViewModel = viewModel()
    // The lambda is rebuilt only when onNavigateBack or navController changes. tagDrawerState's
    // value is read when the click happens.
    val onBack = androidx.compose.runtime.remember(onNavigateBack, navController) {
        { handleBackClick(onNavigateBack, navController, tagDrawerState) }
    }
    val openLiveList = androidx.compose.runtime.remember(navController) {
        {
            // saveState on popUpTo("discover"), together with restoreState, keeps the discover
            // back stack saved and brought back, and launchSingleTop stops a second live_list from
            // stacking on top.
            navController.navigate("live_list") {
                popUpTo("discover") { saveState = true }
                launchSingleTop = true
                restoreState = true
            }
        }
    }
    // Video posts are opened through onVideoClick, so they are ignored here.
    val onPostClick: (Post) -> Unit = androidx.compose.runtime.remember(navController) {
        { post: Post ->
            val type = post.type
            // Both branches open post detail, so "image" and any other type except "video" (for
            // example "text") end up there.
            if (type == "image") {
                navController.navigate(Routes.postDetailRoute(post.id.toString()))
            } else if (type != "video") {
                navController.navigate(Routes.postDetailRoute(post.id.toString()))
            }
        }
    }
    // The route gets the clicked id and the list and index passed up by the screen, the fixed
    // origin "discover", and the optional source key and value.
    val onVideoClick: (Post, String, Int, String?, String?) -> Unit = androidx.compose.runtime.remember(navController) {
        { post: Post, initialPostIds: String, index: Int, sourceKey: String?, sourceValue: String? ->
            navController.navigate(
                Routes.videoDetailRoute(
                    post.id.toString(),
                    initialPostIds,
                    index,
                    "discover",
                    sourceKey,
                    sourceValue
                )
            )
        }
    }
    val onSearchClick = androidx.compose.runtime.remember(navController) {
        { navController.navigate(Routes.searchRoute()) }
    }
    // Keyed on the view model, so a tag click opens that view model's drawer and does not change
    // tagDrawerState.
    val onTagClick = androidx.compose.runtime.remember(discoverViewModel) {
        { discoverViewModel.openTagDrawer() }
    }
    DiscoverScreen(
        viewModel = discoverViewModel,
        onNavigateToFollow = onBack,
        onNavigateToLive = openLiveList,
        onPostClick = onPostClick,
        onVideoPostClick = onVideoClick,
        onSearchClick = onSearchClick,
        onMenuClick = onTagClick
    )
}

// Goes to home when the state is set, otherwise runs the given back action.
private fun handleBackClick(
    onNavigateBack: () -> Unit,
    navController: NavHostController,
    tagDrawerState: androidx.compose.runtime.MutableState<Boolean>
) {
    if (tagDrawerState.value != true) {
        onNavigateBack()
    } else {
        // Home uses the same save, single-top and restore options as the live list route.
        navController.navigate("home") {
            popUpTo("discover") { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }
}

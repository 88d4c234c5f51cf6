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
    // Image posts and unknown types both open post detail.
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
    controller.navigate(
        Routes.videoDetailRoute(
            postId = post.id.toString(),
            initialPostIds = initialPostIds,
            index = index,
            listType = "following",
            userId = userId
        )
    )
}

private fun navigateToSearch(controller: NavHostController) {
    controller.navigate(Routes.searchRoute())
}

/**
 * The empty default makes the argument optional. Callers treat an empty or blank value as absent.
 */
private fun NavArgumentBuilder.emptyStringArgument() {
    type = NavType.StringType
    defaultValue = ""
}

private fun NavArgumentBuilder.emptyStringArgumentAlt() {
    type = NavType.StringType
    defaultValue = ""
}

@Composable
private fun searchDestination(
    context: Context,
    controller: NavHostController,
    animatedScope: AnimatedContentScope,
    entry: NavBackStackEntry
) {
    val userIdParam = entry.arguments?.getString("userId").orEmpty()
    // A blank user name becomes null rather than an empty label.
    val userName = entry.arguments?.getString("userName")?.takeIf { it.isNotBlank() }
    // The userId argument picks the search scope: blank means All, "me" means Mine, a number such
    // as "42" means User(42), and any other text such as "abc" falls back to All.
    val scope = when {
        userIdParam.isBlank() -> SearchScope.All
        userIdParam == "me" -> SearchScope.Mine
        else -> userIdParam.toIntOrNull()?.let { SearchScope.User(it) } ?: SearchScope.All
    }
    // viewModel() uses this factory only when no instance exists yet, so the scope is fixed when
    // the view model is first created for this entry.
    val factory = SearchViewModelFactory(context.applicationContext as Application, scope)
    val viewModel: SearchViewModel = viewModel(factory = factory)
    val onBack: () -> Unit = remember(controller) { { controller.navigateUp() } }
    val onPostClick = remember(controller) { { post: Post -> controller.navigate(Routes.postDetailRoute(post.id.toString())) } }
    // The submitted keyword is read at click time, not when the callback is built, and a blank
    // keyword is passed on as null.
    val onVideoClick = remember(controller, scope, viewModel) {
        { post: Post, videoList: String, index: Int ->
            when (scope) {
                SearchScope.Mine -> controller.navigate(
                    Routes.videoDetailRoute(
                        postId = post.id.toString(),
                        initialPostIds = videoList,
                        index = index,
                        listType = "search_mine",
                        query = viewModel.submittedKeyword.value.takeIf { it.isNotBlank() }
                    )
                )
                // All and User both use listType "search". Only the userId argument tells a user
                // search apart.
                SearchScope.All -> controller.navigate(
                    Routes.videoDetailRoute(
                        postId = post.id.toString(),
                        initialPostIds = videoList,
                        index = index,
                        listType = "search",
                        query = viewModel.submittedKeyword.value.takeIf { it.isNotBlank() }
                    )
                )
                is SearchScope.User -> controller.navigate(
                    Routes.videoDetailRoute(
                        postId = post.id.toString(),
                        initialPostIds = videoList,
                        index = index,
                        listType = "search",
                        query = viewModel.submittedKeyword.value.takeIf { it.isNotBlank() },
                        userId = scope.userId.toString()
                    )
                )
            }
        }
    }

    SearchScreen(
        viewModel = viewModel,
        onBack = onBack,
        onPostClick = onPostClick,
        onVideoClick = onVideoClick,
        userName = userName
    )
}

@Composable
private fun liveListDestination(
    context: Context,
    controller: NavHostController,
    coroutineScope: CoroutineScope,
    loggedInState: MutableState<Boolean?>,
    navigateBackToEntry: () -> Unit
) {
    val viewModel: LiveListViewModel = viewModel()
    val onDiscover = remember(coroutineScope, controller) {
        {
            // The discover settings cache is refreshed before navigating to discover.
            refreshDiscoverSettingsCache(coroutineScope)
            controller.navigate("discover") {
                // Leaving live_list saves its back stack state, restoreState brings back the
                // target's saved state, and launchSingleTop stops repeated taps from stacking
                // copies.
                popUpTo("live_list") { saveState = true }
                launchSingleTop = true
                restoreState = true
            }
        }
    }
    // loggedInState is not a remember key, but its value is read on each click, so the callback
    // always sees the current state.
    val onHome = remember(navigateBackToEntry, controller) {
        {
            // A null login state counts as logged out, so Home only opens when login is confirmed
            // as true.
            if (loggedInState.value != true) {
                navigateBackToEntry()
            } else {
                controller.navigate("home") {
                    popUpTo("live_list") { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            }
        }
    }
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

/*
 * Renders the video detail screen and maps its callbacks to navigation. Content copies each route
 * argument (post id, preloaded id list, start index, source, tag and user ids) out of the entry
 * and passes them straight to VideoDetailScreen, along with a view model built by the default
 * factory. Login state comes from the shared isLoggedIn holder, and opening a web link passes its
 * data through the PendingWebUrl object rather than through route arguments.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.ui.videodetail.VideoDetailScreen
import com.welbenex.vision.app.ui.videodetail.VideoDetailViewModel

private class VideoDetailDestination(
    private val navController: NavHostController,
    private val navigateToLogin: () -> Unit,
    private val isLoggedIn: MutableState<Boolean>,
) {
    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val postId = entry.arguments?.getString("postId")
        val initialPostIds = entry.arguments?.getString("initialPostIds")
        // getInt returns 0 for an absent key, so the fallback only matters when the arguments
        // bundle itself is null.
        val initialIndex = entry.arguments?.getInt("initialIndex") ?: 0
        val from = entry.arguments?.getString("from")
        val tagId = entry.arguments?.getString("tagId")
        val tagName = entry.arguments?.getString("tagName")
        val userId = entry.arguments?.getString("userId")
        val vm = viewModel<VideoDetailViewModel>()
        // Reading isLoggedIn.value here makes the screen recompose when login state changes. The
        // web link handler must fill PendingWebUrl.url and returnRoute before navigating, because
        // the open_web_url route string carries no arguments. Its return route holds only the post
        // id, not the original id list or index.
        VideoDetailScreen(
            postId = postId,
            initialPostIds = initialPostIds,
            initialIndex = initialIndex,
            sourceType = from,
            tagId = tagId,
            tagName = tagName,
            userId = userId,
            viewModel = vm,
            onBack = { navController.navigateUp() },
            onEditPost = { id -> navController.navigate(Routes.editPostRoute(id, "video")) },
            onUserClick = { id, followingTab -> navController.navigate(Routes.userProfileRoute(id, followingTab ?: 0)) },
            canInteractWithFeed = isLoggedIn.value == true,
            onRequestLogin = navigateToLogin,
            onOpenWebUrl = { url, returnPostId ->
                PendingWebUrl.url = url
                PendingWebUrl.returnRoute = Routes.videoDetailRoute(returnPostId)
                navController.navigate("open_web_url")
            },
            onOpenPost = { targetPostId, targetPostType ->
                when (targetPostType) {
                    "image" -> navController.navigate(Routes.postDetailRoute(targetPostId))
                    "video" -> navController.navigate(Routes.videoDetailRoute(targetPostId))
                    else -> navController.navigate(Routes.postDetailRoute(targetPostId))
                }
            },
        )
    }
}

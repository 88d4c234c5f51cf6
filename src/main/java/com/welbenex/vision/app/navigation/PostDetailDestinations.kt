/*
 * Defines the post detail and video detail destinations, plus the argument builders that set the
 * types and defaults of their route arguments. Each destination reads its arguments from the back
 * stack entry, builds navigation callbacks bound to the NavHostController, and passes them with a
 * view model into the screen composable. The shared MutableState<Boolean?> counts as a flag only
 * when it holds true, so null and false both reach the screens as false. The onBack parameter is
 * passed on as the login-required handler, not as back navigation.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.welbenex.vision.app.ui.postdetail.PostDetailScreen
import com.welbenex.vision.app.ui.postdetail.PostDetailViewModel
import com.welbenex.vision.app.ui.videodetail.VideoDetailScreen
import com.welbenex.vision.app.ui.videodetail.VideoDetailViewModel

@Composable
fun AnimatedContentScope.postDetailScreen(
    controller: NavHostController,
    onBack: () -> Unit,
    state: MutableState<Boolean?>,
    backStackEntry: NavBackStackEntry,
) {
    // Both values stay null when the entry has no arguments bundle; the screen receives them
    // unchanged.
    val postId = backStackEntry.arguments?.getString("postId")
    val from = backStackEntry.arguments?.getString("from")
    val vm: PostDetailViewModel = viewModel()
    // Comparing with true turns a null state into false instead of failing the Boolean conversion.
    val isTab = state.value == true
    // Keying remember on the controller keeps the same lambda across recompositions until the
    // controller changes. The trailing Unit makes the lambda return Unit instead of navigateUp's
    // Boolean.
    val onNavigateUp = remember(controller) { { controller.navigateUp(); Unit } }
    val onEditPost =
        remember(controller) {
            { postIdToEdit: String ->
                controller.navigate(Routes.editPostRoute(postIdToEdit))
                Unit
            }
        }
    val onPostStats =
        remember(controller) {
            { statsPostId: String ->
                controller.navigate(Routes.postStatsRoute(statsPostId))
                Unit
            }
        }
    val onUserProfile =
        remember(controller) {
            { userId: String ->
                controller.navigate(Routes.userProfileRoute(userId))
                Unit
            }
        }
    PostDetailScreen(
        postId = postId,
        from = from,
        viewModel = vm,
        onNavigateBack = onNavigateUp,
        onNavigateToEdit = onEditPost,
        onNavigateToUser = onUserProfile,
        isFromFollow = isTab,
        onLoginRequired = onBack,
    )
}

/**
 * With no default and nullable left unset, postId must be present in the route.
 */
internal fun postDetailPostIdArg(argument: NavArgumentBuilder) {
    argument.type = NavType.StringType
}

/**
 * A route without from yields the default empty string, so callers can omit it.
 */
internal fun postDetailFromArg(argument: NavArgumentBuilder) {
    argument.type = NavType.StringType
    argument.defaultValue = ""
    argument.nullable = true
}

/**
 * An absent initialIndex reads as 0, the first item.
 */
internal fun videoInitialIndexArg(argument: NavArgumentBuilder) {
    argument.type = NavType.IntType
    argument.defaultValue = 0
}

internal fun videoInitialPostIdsArg(argument: NavArgumentBuilder) {
    argument.type = NavType.StringType
    argument.defaultValue = ""
    argument.nullable = true
}

/**
 * tagId, tagName and userId default to null, so omitted filters reach the screen as null rather
 * than as empty strings.
 */
internal fun videoTagIdArg(argument: NavArgumentBuilder) {
    argument.type = NavType.StringType
    argument.defaultValue = null
    argument.nullable = true
}

internal fun videoTagNameArg(argument: NavArgumentBuilder) {
    argument.type = NavType.StringType
    argument.defaultValue = null
    argument.nullable = true
}

internal fun videoUserIdArg(argument: NavArgumentBuilder) {
    argument.type = NavType.StringType
    argument.defaultValue = null
    argument.nullable = true
}

@Composable
fun AnimatedContentScope.videoDetailScreen(
    controller: NavHostController,
    onBack: () -> Unit,
    state: MutableState<Boolean?>,
    backStackEntry: NavBackStackEntry,
) {
    val postId = backStackEntry.arguments?.getString("postId")
    val initialPostIds = backStackEntry.arguments?.getString("initialPostIds")
    // The elvis fallback covers a missing arguments bundle; a present bundle without the key
    // already gives 0 from the default.
    val initialIndex = backStackEntry.arguments?.getInt("initialIndex") ?: 0
    val from = backStackEntry.arguments?.getString("from")
    val tagId = backStackEntry.arguments?.getString("tagId")
    val tagName = backStackEntry.arguments?.getString("tagName")
    val userId = backStackEntry.arguments?.getString("userId")
    val vm: VideoDetailViewModel = viewModel()
    val isTab = state.value == true
    val onNavigateUp = remember(controller) { { controller.navigateUp(); Unit } }
    val onEditPost =
        remember(controller) {
            { id: String ->
                controller.navigate(Routes.editPostRoute(id, "video"))
                Unit
            }
        }
    val onPostStats =
        remember(controller) {
            { statsPostId: String ->
                controller.navigate(Routes.postStatsRoute(statsPostId))
                Unit
            }
        }
    // The screen's user click goes to the user profile with index used as the collection id. For
    // example, (uid, null) navigates with collection 0, and (uid, 3) navigates with collection 3.
    val onOpenInitialPost =
        remember(controller) {
            { uid: String, index: Int? ->
                navigateToInitialPost(controller, uid, index ?: 0)
                Unit
            }
        }
    val onOpenWebUrl =
        remember(controller) {
            { url: String, returnPostId: String ->
                PendingWebUrl.url = url
                PendingWebUrl.title = null
                PendingWebUrl.returnRoute = Routes.videoDetailRoute(returnPostId)
                controller.navigate("open_web_url")
                Unit
            }
        }
    val onOpenTarget = remember(controller) { { targetPostId: String, targetPostType: String -> navigateToPostOrVideo(controller, targetPostId, targetPostType); Unit } }
    VideoDetailScreen(
        postId = postId,
        initialPostIds = initialPostIds,
        initialIndex = initialIndex,
        sourceType = from,
        tagId = tagId,
        tagName = tagName,
        userId = userId,
        viewModel = vm,
        onBack = onNavigateUp,
        onEditPost = onEditPost,
        onUserClick = onOpenInitialPost,
        canInteractWithFeed = isTab,
        onRequestLogin = onBack,
        onOpenWebUrl = onOpenWebUrl,
        onOpenPost = onOpenTarget,
    )
}

// Unknown post types open the image post detail screen.
private fun navigateToPostOrVideo(controller: NavHostController, targetPostId: String, targetPostType: String) {
    // The type is matched exactly and is case-sensitive. "video" opens the video route, while
    // "image", "Video" or "" all open the post detail route.
    if (targetPostType == "image") {
        controller.navigate(Routes.postDetailRoute(targetPostId))
    } else if (targetPostType == "video") {
        controller.navigate(Routes.videoDetailRoute(targetPostId))
    } else {
        controller.navigate(Routes.postDetailRoute(targetPostId))
    }
}

// The video route's postId and from take the same arguments as the post detail route's.
internal fun videoPostIdArg(argument: NavArgumentBuilder) = postDetailPostIdArg(argument)

/**
 * Because it delegates to the post detail builder, changing postDetailFromArg also changes the
 * video route's from argument.
 */
internal fun videoFromArg(argument: NavArgumentBuilder) = postDetailFromArg(argument)

// 点击作者或其合集：打开作者主页，collectionId 为 0 时不筛选合集
private fun navigateToInitialPost(controller: NavHostController, userId: String, collectionId: Int) {
    controller.navigate(Routes.userProfileRoute(userId, collectionId))
}

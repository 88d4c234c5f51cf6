/*
 * Registers the post-stats and notifications destinations in a Compose navigation graph and holds
 * small helpers for navigation and dialog state around them. Route arguments go from the back
 * stack entry into postStatsScreen. That screen checks a shared nullable access flag and the
 * parsed post id before it creates its view model. The notifications screen leads back into the
 * same stats route with a post id and a stats type. The remaining helpers only set MutableState
 * flags that the caller owns, so the composable holding those states decides what is shown.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.welbenex.vision.app.data.model.PostStatsMetric
import com.welbenex.vision.app.ui.notifications.NotificationsScreen
import com.welbenex.vision.app.ui.notifications.NotificationsViewModel
import com.welbenex.vision.app.ui.poststats.PostStatsScreen
import com.welbenex.vision.app.ui.poststats.PostStatsViewModel
import com.welbenex.vision.app.ui.publish.PublishType

// Opens an item picked from the footprints list: videos go to the video detail, everything else to the post detail.
private fun openFootprintItem(
    navController: NavHostController,
    postId: Int,
    postType: String?
) {
    // A null postType fails this check and goes to the post detail route.
    if (postType == "video") {
        // The post id is passed as both of the first two route arguments.
        navController.navigate(
            Routes.videoDetailRoute(postId.toString(), postId.toString(), 0, "my_footprints")
        )
    } else {
        // The origin is added as a query string after the route that postDetailRoute builds.
        navController.navigate(Routes.postDetailRoute(postId.toString()) + "?from=my_footprints")
    }
}

/**
 * The content lambda delegates to postStatsScreen, so the same screen logic can be registered from
 * another route table.
 */
private fun NavGraphBuilder.postStatsContent(
    onAccessDenied: () -> Unit,
    navController: NavHostController,
    hasAccess: MutableState<Boolean?>
) {
    composable(
        route = Routes.POST_STATS,
        arguments = listOf(
            navArgument("postId") { postStatsPostIdArg(this) },
            navArgument("metric") { postStatsMetricArg(this) }
        )
    ) { backStackEntry ->
        postStatsScreen(onAccessDenied, navController, hasAccess, backStackEntry)
    }
}

/**
 * There is no default and no nullable flag, so this argument must be supplied by the route.
 */
internal fun postStatsPostIdArg(builder: NavArgumentBuilder) {
    builder.type = NavType.StringType
}

/**
 * When metric is omitted, "views" is used. Because nullable is true, an explicit null can also
 * reach PostStatsMetric.fromApiValue.
 */
internal fun postStatsMetricArg(builder: NavArgumentBuilder) = with(builder) {
    type = NavType.StringType
    defaultValue = "views"
    nullable = true
}

/** "post_stats/{postId}?metric={metric}" 路由表调用的入口（postStatsContent 也用它）。 */
@Composable
internal fun postStatsScreen(
    onAccessDenied: () -> Unit,
    navController: NavHostController,
    hasAccess: MutableState<Boolean?>,
    backStackEntry: NavBackStackEntry
) {
        // A missing or non-numeric id becomes null. For example, "abc" becomes null and takes the
        // navigate-up branch below.
        val postId = backStackEntry.arguments?.getString("postId")?.toIntOrNull()
        val initialMetric =
            PostStatsMetric.fromApiValue(backStackEntry.arguments?.getString("metric"))

        // An unknown access state (null) is handled like false. This check runs before the postId
        // check, so a denied user triggers onAccessDenied even when the id is also bad.
        if (hasAccess.value != true) {
            // Keying on Unit runs the callback once when this branch enters composition, not on
            // every recomposition. Meanwhile an empty full-size Box is drawn.
            LaunchedEffect(Unit) {
                onAccessDenied()
            }
            Box(modifier = Modifier.fillMaxSize())
        } else if (postId == null) {
            LaunchedEffect(Unit) {
                navController.navigateUp()
            }
            Box(modifier = Modifier.fillMaxSize())
        } else {
            // The view model is obtained only after both checks pass, so denied or invalid entries
            // never create one.
            val postStatsViewModel: PostStatsViewModel = viewModel()
            PostStatsScreen(
                postId = postId,
                viewModel = postStatsViewModel,
                onNavigateBack = { navController.navigateUp() },
                onNavigateToUserProfile = { userId ->
                    navController.navigate(Routes.userProfileRoute(userId))
                },
                onNavigateToPostDetail = { selectedPostId: Int, selectedPostType: String ->
                    if (selectedPostType == "video") {
                        // This mirrors openFootprintItem, but it tags the origin as "post_stats".
                        navController.navigate(
                            Routes.videoDetailRoute(
                                selectedPostId.toString(),
                                selectedPostId.toString(),
                                0,
                                "post_stats"
                            )
                        )
                    } else {
                        navController.navigate(
                            Routes.postDetailRoute(selectedPostId.toString()) + "?from=post_stats"
                        )
                    }
                },
                initialMetric = initialMetric
            )
        }
}

private fun NavGraphBuilder.notificationsContent(
    navController: NavHostController
) {
    composable(Routes.NOTIFICATIONS) { notificationsStatsScreen(navController) }
}

/** "notifications" 的页面：点通知进互动统计（postId + metric），点头像进用户主页。 */
@Composable
internal fun notificationsStatsScreen(navController: NavHostController) {
        val notificationsViewModel: NotificationsViewModel = viewModel()
        // statsType is passed unchanged to postStatsRoute, where it fills the metric argument that
        // postStatsScreen parses.
        NotificationsScreen(
            viewModel = notificationsViewModel,
            onNavigateBack = { navController.navigateUp() },
            onNavigateToPostStats = { postId, statsType ->
                navController.navigate(Routes.postStatsRoute(postId.toString(), statsType))
            },
            onNavigateToUserProfile = { userId ->
                navController.navigate(Routes.userProfileRoute(userId))
            }
        )
}

// Closes the prompt; without access onAccessDenied runs, otherwise the follow-up dialog is shown.
private fun confirmPrompt(
    onAccessDenied: () -> Unit,
    promptVisible: MutableState<Boolean>,
    hasAccess: MutableState<Boolean?>,
    followUpVisible: MutableState<Boolean>
) {
    // The prompt is closed in both branches before the access decision is made.
    promptVisible.value = false
    // A null access state counts as denied here too, which matches postStatsScreen.
    if (hasAccess.value != true) {
        onAccessDenied()
    } else {
        followUpVisible.value = true
    }
}

private fun dismissFollowUp(followUpVisible: MutableState<Boolean>) {
    followUpVisible.value = false
}

internal fun dismissPublishSheet(publishSheetVisible: MutableState<Boolean>) {
    publishSheetVisible.value = false
}

internal fun selectPublishType(
    navController: NavHostController,
    publishSheetVisible: MutableState<Boolean>,
    type: PublishType
) {
    // The sheet is hidden before navigating. The when needs a branch for every PublishType, so a
    // new type will not compile until it is mapped here.
    publishSheetVisible.value = false
    when (type) {
        PublishType.IMAGE -> navController.navigate(Routes.createPostRoute("image"))

        PublishType.VIDEO -> navController.navigate(Routes.createPostRoute("video"))
    }
}

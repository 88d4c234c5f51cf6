/*
 * Wires the notification center's callbacks to navigation. Back goes up, and tapping a
 * notification opens a video or post detail tagged with from=notifications. Tapping an avatar
 * opens that user's profile. The route entry below only forwards the controller to
 * notificationsStatsScreen.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.ui.notifications.NotificationsScreen
import com.welbenex.vision.app.ui.notifications.NotificationsViewModel

/**
 * 通知中心路由（无需登录）。
 *
 * 点通知跳内容详情（视频或图文，带 `from=notifications`），点通知头像跳用户详情。
 */
internal class NotificationsDestination(private val navController: NavHostController) {

    @Composable
    fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val viewModel: NotificationsViewModel = viewModel()
        NotificationsScreen(
            viewModel,
            { navController.navigateUp() },
            { id: Int, type: String ->
                if (type == "video") {
                    // Only a type exactly equal to "video" reaches here. The id string fills both
                    // of the first two route arguments, with 0 as the third.
                    navController.navigate(
                        Routes.videoDetailRoute(id.toString(), id.toString(), 0, "notifications")
                    )
                } else {
                    // Every other type lands here, with the source appended to the post detail
                    // route as a query string.
                    navController.navigate(Routes.postDetailRoute(id.toString()) + "?from=notifications")
                }
            },
            { userId: String ->
                navController.navigate(Routes.userProfileRoute(userId))
            },
        )
    }
}

/** "notifications" 路由表调用的入口，交给 notificationsStatsScreen 的页面（点通知进互动统计）。 */
@Composable
internal fun AnimatedContentScope.notificationsScreen(navController: NavHostController, backStackEntry: NavBackStackEntry) {
    notificationsStatsScreen(navController)
}

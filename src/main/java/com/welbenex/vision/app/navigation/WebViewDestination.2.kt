/*
 * Shows a web page whose URL comes from the shared PendingWebUrl fields, which callers fill before
 * navigating here. On back it empties those fields, so the next visit starts without stale values.
 * Then it picks where to go.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.ui.webview.WebViewScreen

/**
 * WebView 目的地：沉浸式网页浏览。
 * 用 PendingWebUrl 单例传 URL；URL 为空时直接 navigateUp()。
 * 关闭逻辑：
 *   1. 上一页路由以 "video_detail" 开头 → navController.popBackStack()
 *   2. PendingWebUrl.returnRoute 非空 → navigate(returnRoute)（launchSingleTop）
 *   3. 否则 → navigateUp()
 */
internal class WebViewDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The URL is read from the singleton on every composition, not from the back stack
        // arguments.
        val rawUrl = PendingWebUrl.url
        if (rawUrl.isNullOrBlank()) {
            // Runs navigateUp once; nothing else is drawn in this case.
            LaunchedEffect(Unit) { navController.navigateUp() }
        } else {
            // returnRoute is copied before the fields are cleared, otherwise it would be lost.
            WebViewScreen(
                "",
                onBack = {
                    // 读出 returnRoute 后清單例，避免下次进入复用旧值
                    val returnRoute = PendingWebUrl.returnRoute
                    PendingWebUrl.url = null
                    PendingWebUrl.returnRoute = null
                    // 上一页是 video_detail 时直接 pop 回去，优先于 returnRoute
                    val prevRoute = navController.previousBackStackEntry?.destination?.route
                    when {
                        // == true makes a null previous route fall through to the next case.
                        prevRoute?.startsWith("video_detail") == true ->
                            navController.popBackStack()
                        // launchSingleTop avoids stacking a second copy when returnRoute is
                        // already on top.
                        !returnRoute.isNullOrBlank() ->
                            navController.navigate(returnRoute) { launchSingleTop = true }
                        else ->
                            navController.navigateUp()
                    }
                },
                customUrl = rawUrl,
            )
        }
    }
}

/*
 * Navigation destinations that show web pages in WebViewScreen. One reads the page type from the
 * back-stack argument. The other reads a URL, title and return route that callers store in the
 * shared PendingWebUrl object before navigating. It clears them on back and chooses where to
 * return. The wrappers at the end let the route table pass its AnimatedContentScope receiver
 * through.
 */
package com.welbenex.vision.app.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.welbenex.vision.app.ui.webview.WebViewScreen
import kotlinx.coroutines.CoroutineScope

/**
 * Declares the pageType route argument as a string, applied through pageTypeArg.
 */
fun NavArgumentBuilder.pageTypeArgument() { type = NavType.StringType }

@Composable
fun WebPageDestination(
    navController: NavHostController,
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
        // A missing argument or missing bundle falls back to "user_agreement".
        val pageType = backStackEntry.arguments?.getString("pageType")
            ?: "user_agreement"
        // Keyed on navController so the same back lambda survives recomposition.
        val onBack: () -> Unit = remember(navController) { { navController.navigateUp() } }
        WebViewScreen(pageType = pageType, onBack = onBack)
}

/** 打开 [PendingWebUrl] 中暂存的 URL。 */
@Composable
fun PendingWebPageDestination(
    navController: NavHostController,
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
        // Captured once at first composition, so onBack nulling PendingWebUrl cannot turn a later
        // recomposition into the empty branch and trigger a second navigateUp.
        val url = remember { PendingWebUrl.url }
        val storageTitle = remember { PendingWebUrl.title }
        if (!url.isNullOrBlank()) {
            // 外卖商品链接额外带上 "/pages/index/index" 路径
            val weberaExtractPath = "/pages/index/index".takeIf { url.contains("#/restaurant/takeaway/product") }
            val onBack: () -> Unit = remember(navController) {
                {
                    // Read before the fields are cleared just below.
                    val returnRoute = PendingWebUrl.returnRoute
                    PendingWebUrl.url = null
                    PendingWebUrl.title = null
                    PendingWebUrl.returnRoute = null
                    // Priority: a previous route of "seed_products" or one starting with
                    // "video_detail" pops, ignoring returnRoute; otherwise a non-blank returnRoute
                    // is navigated to; otherwise navigateUp. For example, a previous route of
                    // "video_detail/7" pops, even if returnRoute is "home".
                    val previousRoute = navController.previousBackStackEntry?.destination?.route
                    // 从种草商品页或视频详情页进来的，直接弹栈回去
                    if (previousRoute == "seed_products" || previousRoute?.startsWith("video_detail") == true) {
                        navController.popBackStack()
                    } else if (!returnRoute.isNullOrBlank()) {
                        // Pushes returnRoute without popping this page; launchSingleTop skips
                        // adding it again only when it is already on top.
                        navController.navigate(returnRoute) { launchSingleTop = true }
                    } else {
                        navController.navigateUp()
                    }
                }
            }
            // pageType is empty because customUrl supplies the page to load.
            WebViewScreen(
                pageType = "",
                onBack = onBack,
                customUrl = url,
                title = storageTitle,
                exitWhenUrlContains = weberaExtractPath
            )
        } else {
            // 没有待打开的 URL 时直接返回
            LaunchedEffect(Unit) { navController.navigateUp() }
        }
}

/** "web_page/{pageType}" 路由表调用的参数与入口，交给 [WebPageDestination]。 */
internal fun pageTypeArg(builder: NavArgumentBuilder) = builder.pageTypeArgument()

/**
 * Passes the receiver scope as the animatedContentScope argument.
 */
@Composable
internal fun AnimatedContentScope.webPageScreen(navController: NavHostController, backStackEntry: NavBackStackEntry) =
    WebPageDestination(navController, this, backStackEntry)

/** "open_web_url" 路由表调用的入口，交给 [PendingWebPageDestination]（读 PendingWebUrl 的地址、标题与返回路由）。 */
@Composable
internal fun AnimatedContentScope.openWebUrlScreen(navController: NavHostController, backStackEntry: NavBackStackEntry) =
    PendingWebPageDestination(navController, this, backStackEntry)

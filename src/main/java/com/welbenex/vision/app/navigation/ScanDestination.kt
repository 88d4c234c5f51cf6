/*
 * Connects the scan screen's callbacks to navigation. A scanned URL is passed through the
 * PendingWebUrl singleton and opened on "open_web_url". A scanned profile code stores the inviter
 * mid in InviterMidStore and then opens that user's profile. Both paths pop "scan" inclusively, so
 * going back from the result skips the camera. The "scan" route reaches the composable function
 * through scanScreen. Profile results go through handleScanResult, which hands its work to
 * onProfileQrResult.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.data.store.InviterMidStore
import com.welbenex.vision.app.ui.scan.ScanScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Scan 扫码页。
 * 扫到 URL → 存入 PendingWebUrl，navigate(open_web_url) popUpTo(scan) 打开 WebView；
 * 扫到用户主页二维码 → 记录邀请人 mid 后跳转用户主页，同样移除扫码页。
 */
internal class ScanDestination(
    private val navController: NavHostController,
    private val scope: CoroutineScope,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        ScanScreen(
            onBack = { navController.navigateUp() },
            onOpenUrl = { url ->
                // 复用 PendingWebUrl 单例传 URL
                PendingWebUrl.url = url
                navController.navigate("open_web_url") {
                    // inclusive = true removes the scan entry itself, not just the entries above
                    // it.
                    popUpTo("scan") { inclusive = true }
                }
            },
            onOpenProfile = { userId, inviterMid ->
                // 先入 InviterMidStore，再用完整路由跳转用户主页
                scope.launch {
                    // A null or blank mid leaves the stored inviter as it was rather than
                    // overwriting it.
                    if (!inviterMid.isNullOrBlank()) {
                        InviterMidStore.set(inviterMid)
                    }
                    // This runs in the same coroutine after the store call, so the profile opens
                    // only once the mid is saved.
                    navController.navigate(Routes.userProfileRoute(userId)) {
                        popUpTo("scan") { inclusive = true }
                    }
                }
            },
        )
    }
}

/** 扫一扫页。 */
@Composable
fun ScanDestination(
    navController: NavHostController, scope: CoroutineScope,
    animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry
) {
        // remember keeps the same lambda across recompositions until navController changes.
        val onBack: () -> Unit = remember(navController) { { navController.navigateUp() } }
        val onOpenUrl: (String) -> Unit = remember(navController) {
            { url: String ->
                PendingWebUrl.url = url
                // Resets title so a value left by an earlier caller is not paired with this URL.
                PendingWebUrl.title = null
                navController.navigate("open_web_url") {
                    popUpTo("scan") { inclusive = true }
                }
            }
        }
        // The key includes scope as well as navController because the lambda captures both.
        val onScanned: (String, String) -> Unit = remember(scope, navController) {
            { userId: String, qrCode: String -> handleScanResult(scope, navController, userId, qrCode) }
        }
        ScanScreen(onBack = onBack, onOpenUrl = onOpenUrl, onScanned = onScanned)
}

/**
 * 扫到用户主页二维码：先记下邀请人 mid（为空时保留原值），再打开该用户主页并移除扫码页，
 * 这样从主页返回不会回到相机。在 [scope] 中执行（经 [onProfileQrResult]）。
 */
internal fun handleScanResult(
    scope: CoroutineScope,
    navController: NavHostController,
    userId: String,
    inviterMid: String,
) = onProfileQrResult(scope, navController, userId, inviterMid) { mid, controller, id ->
    if (!mid.isNullOrBlank()) {
        // As in the class path, the mid is stored before navigate in the same block.
        InviterMidStore.set(mid)
    }
    controller.navigate(Routes.userProfileRoute(id)) {
        popUpTo("scan") { inclusive = true }
    }
}

/** "scan" 路由表调用的入口，交给 [ScanDestination]。 */
@Composable
internal fun AnimatedContentScope.scanScreen(
    navController: NavHostController,
    scope: CoroutineScope,
    backStackEntry: NavBackStackEntry,
) = ScanDestination(navController, scope, this, backStackEntry)

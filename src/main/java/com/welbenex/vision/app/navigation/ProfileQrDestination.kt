/*
 * Reads the userId argument from the back stack entry as a number and shows that user's QR card.
 * If the number cannot be read, the card closes itself instead. The card's back action goes up one
 * level. Its scan action pushes the "scan" route on top, so the card stays under it.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.ui.profile.ProfileQrScreen

/**
 * 主页「我的二维码」全屏卡片。
 * userId 参数缺失或非数字时直接 navigateUp()。
 */
internal class ProfileQrDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // toIntOrNull gives null both for a missing argument and for text such as "12a", so both
        // take the exit branch; "42" gives 42.
        val userId = backStackEntry.arguments?.getString("userId")?.toIntOrNull()
        if (userId == null) {
            // LaunchedEffect(Unit) runs navigateUp once while this entry stays composed, not on
            // every recomposition.
            LaunchedEffect(Unit) { navController.navigateUp() }
            // The empty full-size Box fills the frame until the pop takes effect.
            Box(Modifier.fillMaxSize())
        } else {
            ProfileQrScreen(
                profileUserId = userId,
                onBack = { navController.navigateUp() },
                onOpenScan = {
                    // 不动当前栈，直接跳转扫码页
                    navController.navigate("scan")
                },
            )
        }
    }
}

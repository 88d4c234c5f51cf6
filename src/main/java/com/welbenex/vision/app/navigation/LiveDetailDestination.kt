/*
 * Shows one live item chosen by the liveId route argument, together with the list held by
 * PendingLiveList and a default view model. The liveDetailScreen entry builds a new destination on
 * each call and runs it at once.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.ui.live.LiveDetailScreen

class LiveDetailDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A null argument bundle or a missing key both give id 0.
        val liveId = backStackEntry.arguments?.getInt("liveId") ?: 0
        // The shared list is read on each composition, so the screen gets whatever PendingLiveList
        // holds at that moment.
        LiveDetailScreen(
            liveId = liveId,
            sessionLives = PendingLiveList.lives,
            viewModel = viewModel(),
            onBack = { navController.navigateUp() },
        )
    }
}

/** "live_detail/{liveId}" 路由表调用的入口，交给 [LiveDetailDestination]。 */
@Composable
internal fun AnimatedContentScope.liveDetailScreen(navController: NavHostController, backStackEntry: NavBackStackEntry) =
    LiveDetailDestination(navController)(this, backStackEntry)

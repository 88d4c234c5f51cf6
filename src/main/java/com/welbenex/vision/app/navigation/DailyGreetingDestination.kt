/*
 * Shows the daily greeting page only to a signed-in user. It reads the route's greetingId
 * argument. If the login state is not true, it sends the user to login and shows an empty
 * full-screen box meanwhile. Otherwise the screen gets a view model, a back action and a Discover
 * action.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.ui.greeting.DailyGreetingScreen
import com.welbenex.vision.app.ui.greeting.DailyGreetingViewModel

/**
 * 每日问候全屏落地页（需登录）。
 *
 * 未登录时直接跳转登录页；返回键回到上一页，另一个出口进入 Discover（单例、替换已有的 Discover）。
 */
internal class DailyGreetingDestination(
    private val navigateToLogin: () -> Unit,
    private val navController: NavHostController,
    private val isLoggedInState: MutableState<Boolean?>,
) {

    @Composable
    fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing arguments bundle falls back to 0, and Bundle.getInt also yields 0 for an
        // absent key, so the screen always gets an Int.
        val greetingId = backStackEntry.arguments?.getInt("greetingId") ?: 0
        // Null counts the same as false here, so the redirect also fires while the state is still
        // null.
        if (isLoggedInState.value != true) {
            // Keyed on Unit, the redirect runs once while this branch stays composed, not on every
            // recomposition.
            LaunchedEffect(Unit) { navigateToLogin() }
            Box(Modifier.fillMaxSize())
        } else {
            val viewModel: DailyGreetingViewModel = viewModel()
            DailyGreetingScreen(
                viewModel,
                { navController.navigateUp() },
                {
                    // Popping up to discover inclusively drops any existing Discover entry and
                    // everything above it, this page included, before a fresh one is pushed.
                    navController.navigate("discover") {
                        popUpTo("discover") { inclusive = true }
                        launchSingleTop = true
                    }
                },
                greetingId = greetingId,
            )
        }
    }
}

/** "daily_greeting?greetingId={greetingId}" 路由表调用的入口，交给 [DailyGreetingDestination]。 */
@Composable
internal fun AnimatedContentScope.dailyGreetingScreen(
    navigateToLogin: () -> Unit,
    navController: NavHostController,
    isLoggedInState: MutableState<Boolean?>,
    backStackEntry: NavBackStackEntry,
) = DailyGreetingDestination(navigateToLogin, navController, isLoggedInState).invoke(this, backStackEntry)

/*
 * Builds the live_list route's screen from a LiveListViewModel and a set of remembered callbacks.
 * Opening a live that has not started only shows a toast. Any other live puts the currently listed
 * started lives into PendingLiveList before it navigates to detail with the id. The detail route
 * carries only the id, so that shared list has to be written first. Going back to discover first
 * calls refreshDiscoverSettingsCache with the given coroutine scope.
 */
package com.welbenex.vision.app.navigation

import android.widget.Toast
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.data.model.Live
import com.welbenex.vision.app.ui.live.LiveListScreen
import com.welbenex.vision.app.ui.live.LiveListViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * 直播列表 Destination
 */
class LiveListDestination(
    private val scope: CoroutineScope,
    private val navController: NavHostController,
    private val navigateToLogin: () -> Unit,
    private val context: android.content.Context,
    private val isLoggedIn: androidx.compose.runtime.MutableState<Boolean?>,
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        val liveListViewModel: LiveListViewModel = viewModel()

        val navigateToDiscover = remember(scope, navController) {
            {
                // The refresh is started before navigation, so it runs while the transition to
                // discover is under way.
                refreshDiscoverSettingsCache(scope)
                navController.navigate("discover") {
                    // Saving state while popping live_list off the root lets a later navigate back
                    // here with restoreState bring back scroll and list state instead of a fresh
                    // screen. Discover, the root, keeps its own state and is not restored.
                    popUpTo("discover") { saveState = true }
                    // Unlike the home path, this does not set restoreState, so discover is only
                    // reused if it is already on top.
                    launchSingleTop = true
                }
            }
        }
        val navigateToHome = remember(navigateToLogin, navController) {
            {
                // The login check happens at click time; a null login state is treated as logged
                // out.
                if (isLoggedIn.value != true) {
                    navigateToLogin()
                } else {
                    navController.navigate("home") {
                        popUpTo("discover") { saveState = true }
                        launchSingleTop = true
                        restoreState = true
                    }
                }
            }
        }
        val navigateToSearch = remember(navController) { { navController.navigate("search") } }
        val navigateToDailyGreeting = remember(navController) {
            { navController.navigate(Routes.dailyGreetingRoute(0)) }
        }
        // Keyed on context, view model and nav controller because the lambda uses all three; any
        // change to them rebuilds it.
        val onLiveClick = remember(context, liveListViewModel, navController) {
            { live: Live ->
                if (live.status == "not_started") {
                    Toast.makeText(context, "直播尚未开始", Toast.LENGTH_SHORT).show()
                } else {
                    // 过滤掉未开始的直播，只传递已开始的直播列表
                    val allLives = liveListViewModel.uiState.value.list
                    val filteredLives = allLives.filter { it.status != "not_started" }
                    // The shared holder must be set before navigate, because the detail screen
                    // reads it rather than a route argument.
                    PendingLiveList.lives = filteredLives
                    navController.navigate(Routes.liveDetailRoute(live.id))
                }
            }
        }

        LiveListScreen(
            viewModel = liveListViewModel,
            onDiscoverClick = navigateToDiscover,
            onHomeClick = navigateToHome,
            onSearchClick = navigateToSearch,
            onDailyGreetingClick = navigateToDailyGreeting,
            onLiveClick = onLiveClick
        )
    }
}

/** "live_list" 路由表调用的入口，交给 [LiveListDestination]。 */
@Composable
internal fun AnimatedContentScope.liveListScreen(
    scope: CoroutineScope,
    navController: NavHostController,
    navigateToLogin: () -> Unit,
    context: android.content.Context,
    isLoggedIn: androidx.compose.runtime.MutableState<Boolean?>,
    backStackEntry: NavBackStackEntry,
) = with(LiveListDestination(scope, navController, navigateToLogin, context, isLoggedIn)) { Content(backStackEntry) }

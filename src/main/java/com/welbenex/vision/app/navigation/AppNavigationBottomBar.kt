/*
 * Shows the app's bottom bar and turns each tab tap into a navigation on the NavHostController.
 * The current route chooses which tab is highlighted. The tap handler reads the shared login state
 * and the last home tab at the moment of the tap, and writes the shared publish-options flag.
 * Messages and Profile need a login state of exactly true; otherwise navigateToLogin runs instead.
 * Every navigation here pops up to "discover" with saveState and uses launchSingleTop, so the
 * stack stays at most "discover" plus one tab page. When showBottomBar is false, nothing is drawn.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.welbenex.vision.app.ui.common.BottomNavDestination
import com.welbenex.vision.app.ui.common.BottomNavigation
import kotlinx.coroutines.CoroutineScope

internal class AppNavigationBottomBar(
    private val showBottomBar: Boolean,
    private val currentRoute: String?,
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val navigateToLogin: () -> Unit,
    private val isLoggedIn: MutableState<Boolean?>,
    private val lastHomeTab: MutableState<String>,
    private val showPublishOptions: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // 统一的底部导航栏
        if (showBottomBar) {
            // "live_list" and "discover" both highlight Home, and so does any unlisted route,
            // including null and "home", because of the else branch.
            val selectedDestination =
                when (currentRoute) {
                    "discover" -> BottomNavDestination.Home.route
                    "live_list" -> BottomNavDestination.Home.route
                    "notifications" -> BottomNavDestination.Messages.route
                    "profile" -> BottomNavDestination.Profile.route
                    "seed_products" -> BottomNavDestination.SeedProduct.route
                    else -> BottomNavDestination.Home.route
                }

            // The three state holders are not keys, but their .value is read inside the lambda at
            // tap time, so a tap sees current login and tab values without rebuilding the lambda.
            val onDestinationSelected =
                remember(currentRoute, navController, scope, navigateToLogin) {
                    { route: String ->
                        when (route) {
                            BottomNavDestination.Home.route -> {
                                // Logged out always gives "discover"; logged in with lastHomeTab
                                // "live_list" gives "live_list".
                                val targetTab =
                                    if (readIsLoggedIn(isLoggedIn)) readLastHomeTab(lastHomeTab) else "discover"

                                // When the current route is already "home", "discover" or
                                // "live_list", neither branch runs, so tapping Home there does
                                // nothing.
                                if (currentRoute == "seed_products") {
                                    // 当前在种草页（二级页面），直接 back 回到“切换前”的页面
                                    navController.popBackStack()
                                    // 目标为“发现”时 back 本身就是正确的，无需再 navigate
                                    if (targetTab != "discover") {
                                        // After the pop, this replaces the current page with the
                                        // saved home tab, and restoreState brings back that tab's
                                        // own saved stack.
                                        navController.navigate(targetTab) {
                                            popUpTo("discover") { saveState = true }
                                            launchSingleTop = true
                                            restoreState = true
                                        }
                                    }
                                } else if (currentRoute !in listOf("home", "discover", "live_list")) {
                                    // 从其他一级页（消息/我的）切回首页，使用最近一次首页选项
                                    // 未登录用户切到“发现”时刷新发现页配置缓存
                                    if (!readIsLoggedIn(isLoggedIn)) {
                                        // Only logged-out users reach this, and they always go to
                                        // "discover".
                                        refreshDiscoverSettingsCache(scope)
                                    }
                                    navController.navigate(targetTab) {
                                        popUpTo("discover") { saveState = true }
                                        launchSingleTop = true
                                        // "discover" is the root, never popped: it keeps its
                                        // state, and a restore would bring back the page left.
                                        restoreState = targetTab != "discover"
                                    }
                                }
                            }

                            // Tapping this tab while already on "seed_products" does nothing.
                            BottomNavDestination.SeedProduct.route -> {
                                // 种草商品管理页
                                if (currentRoute != "seed_products") {
                                    navController.navigate("seed_products") {
                                        popUpTo("discover") { saveState = true }
                                        launchSingleTop = true
                                        restoreState = true
                                    }
                                }
                            }

                            BottomNavDestination.Messages.route -> {
                                // A null login state counts as logged out here, so the user goes
                                // to login and no navigation happens.
                                if (!readIsLoggedIn(isLoggedIn)) {
                                    navigateToLogin()
                                } else if (currentRoute != "notifications") {
                                    navController.navigate("notifications") {
                                        popUpTo("discover") { saveState = true }
                                        launchSingleTop = true
                                        restoreState = true
                                    }
                                }
                            }

                            BottomNavDestination.Profile.route -> {
                                if (!readIsLoggedIn(isLoggedIn)) {
                                    navigateToLogin()
                                } else if (currentRoute != "profile") {
                                    navController.navigate("profile") {
                                        // Popping up to "discover" saves the home tab the user
                                        // left, and Home restores it.
                                        popUpTo("discover") { saveState = true }
                                        launchSingleTop = true
                                        restoreState = true
                                    }
                                }
                            }

                            // Add never navigates; it only raises the flag, and this class only
                            // ever writes true, never false.
                            BottomNavDestination.Add.route -> {
                                // 显示发布选项
                                writePublishOptions(showPublishOptions, true)
                            }
                        }
                    }
                }

            // The highlighted tab comes from selectedDestination, not the raw route, so sub-routes
            // such as "live_list" light up Home.
            BottomNavigation(
                currentRoute = selectedDestination,
                onNavigate = onDestinationSelected
            )
        }
    }
}

// 登录态未知（null）按未登录处理。
private fun readIsLoggedIn(state: MutableState<Boolean?>): Boolean {
    // Only an exact true counts, so false and null behave the same.
    return state.value == true
}

private fun readLastHomeTab(state: MutableState<String>): String {
    return state.value
}

private fun writePublishOptions(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

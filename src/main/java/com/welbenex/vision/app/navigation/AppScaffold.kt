/*
 * Builds the app's bottom bar and the padded navigation host that sit inside a screen scaffold.
 * bottomBarContent turns the current route into a highlighted tab, and turns tab taps into
 * NavHostController calls. It reads the login state and the last home tab from shared MutableState
 * holders at tap time. Tab navigations pop up to "discover" with saved state, so switching tabs
 * clears everything above discover and keeps it for a later restore. pageContent chooses which
 * scaffold insets the NavHost applies for the current route, and passes the same shared state to
 * addNavDestinations to build the graph.
 */
package com.welbenex.vision.app.navigation

import android.content.Context
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import com.welbenex.vision.app.data.model.AndroidVersionInfo
import com.welbenex.vision.app.data.repository.AccountRepository
import com.welbenex.vision.app.data.store.AppSettingsStore
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.ui.common.BottomNavDestination
import com.welbenex.vision.app.ui.common.BottomNavigation
import com.welbenex.vision.app.util.AppUpdateCheckCoordinator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun bottomBarContent(
    showBottomNav: Boolean,
    currentRoute: String?,
    navController: NavHostController,
    scope: CoroutineScope,
    navigateToLogin: () -> Unit,
    isLoggedIn: MutableState<Boolean?>,
    lastHomeTab: MutableState<String>,
    showPublishOptions: MutableState<Boolean>
) {
    // When the bar is hidden nothing is composed, so no tap handler exists either.
    if (showBottomNav) {
        // This mapping only drives the highlight. live_list, home and any unlisted or null route
        // all light up Home; for example, a route of "settings" shows Home selected.
        val selectedTab = when (currentRoute) {
            "discover" -> BottomNavDestination.Home.route
            "seed_products" -> BottomNavDestination.SeedProduct.route
            "live_list" -> BottomNavDestination.Home.route
            "home" -> BottomNavDestination.Home.route
            "notifications" -> BottomNavDestination.Messages.route
            "profile" -> BottomNavDestination.Profile.route
            else -> BottomNavDestination.Home.route
        }

        // isLoggedIn and lastHomeTab are not keys, but they are read through .value when the tab
        // is tapped, so the lambda still sees their current values. It is rebuilt whenever
        // currentRoute changes.
        val onBottomNavSelected = remember(
            currentRoute, navController, scope, navigateToLogin
        ) {
            { route: String ->
                if (route == BottomNavDestination.Home.route) {
                    // A null login state counts as logged out, so a guest always goes to discover,
                    // while a logged-in user returns to whichever home route lastHomeTab holds.
                    val homeRoute = if (isLoggedIn.value == true) {
                        lastHomeTab.value
                    } else {
                        "discover"
                    }
                    // The pop alone returns to the entry below seed_products, which is discover
                    // when this bar opened it. A second navigate is issued only when the wanted
                    // home route is not discover.
                    if (currentRoute == "seed_products") {
                        navController.popBackStack()
                        if (homeRoute != "discover") {
                            navController.navigate(homeRoute) {
                                popUpTo("discover") {
                                    saveState = true
                                }
                                launchSingleTop = true
                                restoreState = true
                            }
                        }
                    } else if (currentRoute !in listOf("home", "discover", "live_list")) {
                        // Tapping Home while on home, discover or live_list does nothing. From any
                        // other route, a guest first triggers refreshDiscoverSettingsCache, and
                        // the navigate follows.
                        if (isLoggedIn.value != true) {
                            refreshDiscoverSettingsCache(scope)
                        }
                        navController.navigate(homeRoute) {
                            popUpTo("discover") { saveState = true }
                            launchSingleTop = true
                            // "discover" is the root, never popped: it keeps its state, and a
                            // restore would bring back the page just left.
                            restoreState = homeRoute != "discover"
                        }
                    }
                } else if (route == BottomNavDestination.SeedProduct.route) {
                    // Tapping the tab that is already current is ignored rather than navigating
                    // again.
                    if (currentRoute != "seed_products") {
                        navController.navigate("seed_products") {
                            popUpTo("discover") {
                                saveState = true
                            }
                            launchSingleTop = true
                            restoreState = true
                        }
                    }
                } else if (route == BottomNavDestination.Messages.route) {
                    // Without a JWT, Messages and Profile do not navigate; they call
                    // navigateToLogin instead.
                    if (isLoggedIn.value != true) {
                        navigateToLogin()
                    } else if (currentRoute != "notifications") {
                        navController.navigate("notifications") {
                            popUpTo("discover") {
                                saveState = true
                            }
                            launchSingleTop = true
                            restoreState = true
                        }
                    }
                } else if (route == BottomNavDestination.Profile.route) {
                    if (isLoggedIn.value != true) {
                        navigateToLogin()
                    } else if (currentRoute != "profile") {
                        navController.navigate("profile") {
                            // Like the other tabs, profile pops up to "discover", so the home
                            // route left is saved and Home restores it.
                            popUpTo("discover") {
                                saveState = true
                            }
                            launchSingleTop = true
                            restoreState = true
                        }
                    }
                } else if (route == BottomNavDestination.Add.route) {
                    // The Add tab never navigates and never checks login. It only sets
                    // showPublishOptions, so the route and the highlighted tab stay as they were.
                    showPublishOptions.value = true
                }
            }
        }

        // BottomNavigation receives the mapped tab route, not the raw currentRoute, and reports
        // taps back to the handler above as tab routes.
        BottomNavigation(
            currentRoute = selectedTab,
            onNavigate = onBottomNavSelected
        )
    }
}

@Composable
fun pageContent(
    innerPadding: PaddingValues,
    currentRoute: String?,
    navController: NavHostController,
    startRoute: String,
    scope: CoroutineScope,
    context: Context,
    navigateToLogin: () -> Unit,
    update: AppUpdateCheckCoordinator,
    hasAgreedPrivacy: MutableState<Boolean?>,
    isLoggedIn: MutableState<Boolean?>,
    isCheckingAppUpdate: MutableState<Boolean>,
    pendingVersionInfo: MutableState<AndroidVersionInfo?>
) {
    val layoutDirection = LocalLayoutDirection.current
    // Prefix matches catch any video or live detail route, whatever follows the prefix. AI chat
    // and profile need exact route strings, including the user_profile pattern with its
    // placeholders.
    val isVideoDetailRoute = currentRoute?.startsWith("video_detail") == true
    val isLiveDetailRoute = currentRoute?.startsWith("live_detail") == true
    val isAiChatRoute = currentRoute == "ai_chat"
    val isProfileRoute = currentRoute == "profile" ||
        currentRoute == "user_profile/{userId}?collectionId={collectionId}"

    // Detail screens draw edge to edge; profile screens skip the top inset, the AI chat skips the bottom one.
    val hostModifier = when {
        // Detail routes get no padding and consume no insets, which leaves the whole window to the
        // detail screen.
        isVideoDetailRoute || isLiveDetailRoute -> Modifier.fillMaxSize()
        isProfileRoute -> {
            // For example, an innerPadding of 24dp top and 56dp bottom becomes 0dp top and 56dp
            // bottom here. Consuming the same values tells inset-aware layouts inside that these
            // sides are already handled, so they are not padded twice.
            val values = PaddingValues(
                start = innerPadding.calculateLeftPadding(layoutDirection),
                top = 0.dp,
                end = innerPadding.calculateRightPadding(layoutDirection),
                bottom = innerPadding.calculateBottomPadding()
            )
            Modifier
                .fillMaxSize()
                .padding(values)
                .consumeWindowInsets(values)
        }
        isAiChatRoute -> {
            // This mirrors the profile case: the top inset stays and the bottom goes to zero. For
            // example, 24dp top and 56dp bottom becomes 24dp top and 0dp bottom.
            val values = PaddingValues(
                start = innerPadding.calculateLeftPadding(layoutDirection),
                top = innerPadding.calculateTopPadding(),
                end = innerPadding.calculateRightPadding(layoutDirection),
                bottom = 0.dp
            )
            Modifier
                .fillMaxSize()
                .padding(values)
                .consumeWindowInsets(values)
        }
        else -> Modifier
            .padding(innerPadding)
            .consumeWindowInsets(innerPadding)
    }

    // The MutableState holders are passed into the graph but are not remember keys, so the lambda
    // keeps the holder objects from its first composition. Only a change in controller, scope,
    // context, login callback or update coordinator rebuilds it.
    val navGraphBuilder = remember(
        navController, scope, context, navigateToLogin, update
    ) {
        { builder: NavGraphBuilder ->
            builder.addNavDestinations(
                navController, scope, context, hasAgreedPrivacy, isLoggedIn,
                navigateToLogin, update, isCheckingAppUpdate, pendingVersionInfo
            )
        }
    }

    // Every route that bottomBarContent navigates to must exist in the graph built by
    // addNavDestinations, or NavController.navigate throws for an unknown route.
    NavHost(
        navController = navController,
        startDestination = startRoute,
        modifier = hostModifier,
        builder = navGraphBuilder
    )
}

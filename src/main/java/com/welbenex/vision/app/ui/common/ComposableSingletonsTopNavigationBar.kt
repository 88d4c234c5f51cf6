/*
 * Holds composable lambdas as top-level values: one that draws nothing, two that draw the menu and
 * search icons, and several that render TopNavigationBar. Most of the bars get a fixed selected
 * tab and empty callbacks, so clicking a tab or search changes nothing. Only lambda1031232600
 * keeps the selected tab in remembered state, so tab clicks redraw the bar.
 */
package com.welbenex.vision.app.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * Draws nothing when invoked.
 */
internal val lambda331770362: @Composable () -> Unit = @Composable {
}

internal val lambda1080611500: @Composable () -> Unit = @Composable {
    // The contentDescription text is the accessibility label; the icon itself handles no clicks.
    Icon(
        imageVector = Icons.Default.Menu,
        contentDescription = "菜单",
    )
}

internal val lambdaMinus68647728: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Default.Search,
        contentDescription = "搜索",
    )
}

internal val lambdaMinus543917699: @Composable () -> Unit = @Composable {
    // The onTabSelected callback ignores the tab it gets, so FOLLOW stays selected whatever is
    // clicked.
    TopNavigationBar(
        selectedTab = MainTab.FOLLOW,
        onTabSelected = {},
        onSearchClick = {},
        trailing = {},
    )
}

internal val lambdaMinus2085091985: @Composable () -> Unit = @Composable {
    TopNavigationBar(
        selectedTab = MainTab.DISCOVER,
        onTabSelected = {},
        onSearchClick = {},
        trailing = {},
    )
}

internal val lambda1333044911: @Composable () -> Unit = @Composable {
    TopNavigationBar(
        selectedTab = MainTab.LIVE,
        onTabSelected = {},
        onSearchClick = {},
        trailing = {},
    )
}

/**
 * Takes the same arguments as lambdaMinus2085091985.
 */
internal val lambda2017976261: @Composable () -> Unit = @Composable {
    TopNavigationBar(
        selectedTab = MainTab.DISCOVER,
        onTabSelected = {},
        onSearchClick = {},
        trailing = {},
    )
}

internal val lambda1031232600: @Composable () -> Unit = @Composable {
    // Selected tab is kept in local state so tab clicks update the bar.
    var currentTab by remember { mutableStateOf(MainTab.FOLLOW) }
    // Reading currentTab here makes the write in onTabSelected recompose the bar. Because of
    // remember, the value survives recomposition instead of going back to FOLLOW.
    TopNavigationBar(
        selectedTab = currentTab,
        onTabSelected = { currentTab = it },
        onSearchClick = {},
        trailing = {},
    )
}

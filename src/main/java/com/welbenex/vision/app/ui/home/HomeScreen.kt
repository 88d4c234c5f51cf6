/*
 * Builds the follow tab of the home screen as a column of a top bar, a blogger row and a post
 * feed, all fed from HomeViewModel's uiState. Each new state recomposes the screen with the latest
 * bloggers and posts, and clicks are passed up to the caller's callbacks.
 */
package com.welbenex.vision.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.welbenex.vision.app.ui.common.MainTab
import com.welbenex.vision.app.ui.common.TopNavigationBar
import com.welbenex.vision.app.ui.home.components.BloggerList
import com.welbenex.vision.app.ui.home.components.ContentFeed

@Composable
fun HomeScreen(
    viewModel: HomeViewModel,
    onNavigateToDiscover: () -> Unit,
    onItemClick: (String) -> Unit = {},
    onSearchClick: () -> Unit = {},
    onMessageClick: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // collectAsState subscribes while the screen is composed and triggers recomposition on each
    // emission.
    val state by viewModel.uiState.collectAsState()

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 顶部导航栏
        TopNavigationBar(
            selectedTab = MainTab.FOLLOW,
            onTabSelected = { tab ->
                if (tab == MainTab.DISCOVER) {
                    // The bar always shows FOLLOW as selected, so only DISCOVER leads anywhere,
                    // through the caller; other tabs do nothing.
                    onNavigateToDiscover()
                }
            },
            onSearchClick = onSearchClick,
            onMessageClick = onMessageClick
        )

        // 博主列表
        BloggerList(bloggers = state.bloggers)

        // 内容流
        ContentFeed(
            posts = state.posts,
            onItemClick = onItemClick,
            modifier = Modifier.weight(1f)
        )
    }
}

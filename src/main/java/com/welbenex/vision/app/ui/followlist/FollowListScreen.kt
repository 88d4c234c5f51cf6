/*
 * Shows two paged user lists, the accounts followed and the followers, switched by tabs, with
 * pull-to-refresh, load-more on scroll and follow toggling. FollowListScreen reads one state
 * snapshot from the view model, picks the list and flags for the selected tab, and passes them
 * with callbacks to FollowListContent. FollowListContent chooses between a full-screen spinner, an
 * empty message and the lazy list. Unfollowing goes through a confirmation dialog kept in local
 * state, while following calls toggleFollow at once. Refresh and load-more calls carry no tab
 * argument.
 */
package com.welbenex.vision.app.ui.followlist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.ui.theme.brandRed

/**
 * 关注列表页
 * 关注/粉丝 TabRow，下拉刷新，上拉加载更多；点击已关注用户的关注按钮弹出取消关注对话框
 */
@Composable
fun FollowListScreen(
    viewModel: FollowListViewModel,
    onNavigateBack: () -> Unit,
    onNavigateToUserProfile: (Int) -> Unit,
    onNavigateToLogin: () -> Unit,
    modifier: Modifier = Modifier
) {
    // collectAsState recomposes on every emission, and every branch below reads from this one
    // snapshot.
    val ui by viewModel.uiState.collectAsState()
    // Holds the user awaiting unfollow confirmation, and null means no dialog is shown; remember
    // keeps it across recompositions but not across configuration changes.
    var followToUnfollow by remember { mutableStateOf<User?>(null) }

    // Copied into a plain val because a delegated var cannot be smart-cast to non-null inside the
    // dialog lambdas.
    val user = followToUnfollow
    if (user != null) {
        // 名称为空白时依次回退到昵称和 "Ta"
        val displayName = user.name.ifBlank { null } ?: user.nickname ?: "Ta"
        // Confirming calls toggleFollow with the captured user and then clears the state;
        // dismissing or tapping outside only clears it, so nothing is sent.
        AlertDialog(
            onDismissRequest = { followToUnfollow = null },
            title = { Text("取消关注") },
            text = { Text("取消关注 $displayName 后，将不再收到其动态更新。") },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.toggleFollow(user, onNavigateToLogin)
                    followToUnfollow = null
                }) { Text("取消关注") }
            },
            dismissButton = {
                TextButton(onClick = { followToUnfollow = null }) { Text("取消") }
            }
        )
    }

    // The TopAppBar below is given zero window insets, so the bar adds no system-bar padding of
    // its own.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text("关注与粉丝", fontWeight = FontWeight.SemiBold) },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "返回")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    titleContentColor = MaterialTheme.colorScheme.onSurface,
                    navigationIconContentColor = MaterialTheme.colorScheme.onSurface
                ),
                windowInsets = WindowInsets(0.dp, 0.dp, 0.dp, 0.dp)
            )
        }
    ) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues)) {
            // The indicator indexes tabPositions with selectedTab, so selectedTab must stay within
            // the two tabs or the lookup goes out of bounds. Each label shows 0 until that list
            // has loaded, then the number of users loaded so far, not a server total.
            TabRow(
                selectedTabIndex = ui.selectedTab,
                modifier = Modifier.fillMaxWidth(),
                indicator = { tabPositions ->
                    TabRowDefaults.Indicator(
                        modifier = Modifier.tabIndicatorOffset(tabPositions[ui.selectedTab]),
                        color = MaterialTheme.colorScheme.primary,
                        height = 2.dp
                    )
                },
                tabs = {
                    Tab(
                        selected = ui.selectedTab == FOLLOW_LIST_TAB_FOLLOWING,
                        onClick = { viewModel.setSelectedTab(FOLLOW_LIST_TAB_FOLLOWING) },
                        text = { Text("关注 ${if (ui.followingsDataLoaded) ui.followings.size else 0}") }
                    )
                    Tab(
                        selected = ui.selectedTab == FOLLOW_LIST_TAB_FOLLOWERS,
                        onClick = { viewModel.setSelectedTab(FOLLOW_LIST_TAB_FOLLOWERS) },
                        text = { Text("粉丝 ${if (ui.followersDataLoaded) ui.followers.size else 0}") }
                    )
                }
            )

            // The branches match the literals 0 and 1, while the tabs use the named constants, so
            // the two must stay in step; any other value renders no list beneath the tabs.
            when (ui.selectedTab) {
                // Loading counts only while the list is empty, so a reload that already has items
                // keeps them visible instead of a full-screen spinner.
                0 -> FollowListContent(
                    list = ui.followings,
                    loading = ui.followingsLoading && ui.followings.isEmpty(),
                    refreshing = ui.followingsRefreshing,
                    loadingMore = ui.followingsLoadingMore,
                    hasMore = ui.followingsHasMore,
                    dataLoaded = ui.followingsDataLoaded,
                    emptyText = "暂无关注",
                    loadingUserId = ui.followLoadingUserId,
                    onRefresh = { viewModel.refresh() },
                    onLoadMore = { viewModel.loadMore() },
                    onUserClick = { user -> onNavigateToUserProfile(user.id) },
                    onFollowClick = { user ->
                        if (user.isFollowing == true) {
                            // A user already followed needs confirmation first; an isFollowing of
                            // false or null goes straight to toggleFollow, which also receives the
                            // login navigation callback.
                            followToUnfollow = user
                        } else {
                            viewModel.toggleFollow(user, onNavigateToLogin)
                        }
                    }
                )
                // Mirrors the first tab with the follower fields; followLoadingUserId is shared by
                // both tabs, so a pending follow request shows on a user in either list.
                1 -> FollowListContent(
                    list = ui.followers,
                    loading = ui.followersLoading && ui.followers.isEmpty(),
                    refreshing = ui.followersRefreshing,
                    loadingMore = ui.followersLoadingMore,
                    hasMore = ui.followersHasMore,
                    dataLoaded = ui.followersDataLoaded,
                    emptyText = "暂无粉丝",
                    loadingUserId = ui.followLoadingUserId,
                    onRefresh = { viewModel.refresh() },
                    onLoadMore = { viewModel.loadMore() },
                    onUserClick = { user -> onNavigateToUserProfile(user.id) },
                    onFollowClick = { user ->
                        if (user.isFollowing == true) {
                            followToUnfollow = user
                        } else {
                            viewModel.toggleFollow(user, onNavigateToLogin)
                        }
                    }
                )
            }
        }
    }
}

/**
 * Stateless: every value comes from the caller, and it only reports refresh, load-more and clicks
 * back through the callbacks.
 */
@Composable
private fun FollowListContent(
    list: List<User>,
    loading: Boolean,
    refreshing: Boolean,
    loadingMore: Boolean,
    hasMore: Boolean,
    dataLoaded: Boolean,
    emptyText: String,
    loadingUserId: Int?,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onUserClick: (User) -> Unit,
    onFollowClick: (User) -> Unit,
    modifier: Modifier = Modifier
) {
    // The state follows the refreshing flag from the caller and invokes onRefresh when a pull is
    // released past its threshold.
    val pullRefreshState = rememberPullRefreshState(refreshing, onRefresh)

    Box(
        modifier = modifier
            .fillMaxSize()
            .pullRefresh(pullRefreshState)
    ) {
        // Order decides the view. With an empty list, loading false and dataLoaded false (before
        // the first result), neither of the first two branches matches, so an empty LazyColumn is
        // shown rather than the empty text.
        when {
            loading ->
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(48.dp),
                        color = brandRed
                    )
                }
            // The empty message appears only once data has loaded, so "暂无关注" or "暂无粉丝" never
            // flashes before the first response.
            list.isEmpty() && dataLoaded ->
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(emptyText, color = Color.Gray, style = MaterialTheme.typography.bodyLarge)
                }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(0.dp)
                ) {
                    // Items are keyed by user.id, so LazyColumn keeps per-item state across
                    // inserts, but the ids must be unique within the list, since Compose rejects
                    // duplicate keys.
                    itemsIndexed(
                        items = list,
                        key = { _, user -> user.id }
                    ) { index, user ->
                        FollowUserItem(
                            user = user,
                            loadingUserId = loadingUserId,
                            onUserClick = onUserClick,
                            onFollowClick = onFollowClick
                        )
                        // 显示到最后一项时加载更多
                        if (index == list.lastIndex) {
                            // Keyed on list.size, the effect runs once each time a new last item
                            // is composed. For example, after a page grows the list from 20 to 40,
                            // item 39 fires it again. hasMore is not checked here, and scrolling
                            // the last item out and back in relaunches the effect even when the
                            // size is unchanged.
                            LaunchedEffect(list.size) { onLoadMore() }
                        }
                    }
                    // The footer spinner needs both flags, so it disappears once the last page is
                    // reached even if loadingMore remains set.
                    if (loadingMore && hasMore) {
                        item {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(32.dp),
                                    strokeWidth = 3.dp,
                                    color = brandRed
                                )
                            }
                        }
                    }
                }
            }
        }

        // Placed last in the Box, so it draws above the spinner, empty text or list, pinned to the
        // top centre.
        PullRefreshIndicator(
            refreshing = refreshing,
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter),
            contentColor = brandRed
        )
    }
}

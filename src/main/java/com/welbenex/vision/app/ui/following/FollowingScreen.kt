/*
 * Renders the following tab: a login hint when signed out, otherwise a top bar, a row of followed
 * users and a two-column paged grid of posts, with an optional side drawer listing followed users.
 * FollowingScreen reads uiState and isLoggedIn from the view model and sends user actions back to
 * it (selecting a user, closing the drawer, drawer refresh and paging). Post clicks and post
 * actions leave through the caller's callbacks. The grid is driven by the view model's postFlow as
 * Paging items and owns pull-to-refresh, a one-time scroll to the top and image preloading while
 * the grid is at rest.
 */
package com.welbenex.vision.app.ui.following

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.ui.common.MainTab
import com.welbenex.vision.app.ui.common.TopNavigationBar
import com.welbenex.vision.app.ui.theme.brandRed
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

/**
 * Fixed width in dp of the drawer panel, which sits over the right edge of the screen while the
 * rest is dimmed behind it.
 */
private const val FOLLOWING_DRAWER_WIDTH_DP = 280

/**
 * Tab selection only forwards DISCOVER and LIVE, so choosing FOLLOW again or any other tab does
 * nothing.
 */
@Composable
fun FollowingScreen(
    viewModel: FollowingViewModel,
    onNavigateToDiscover: () -> Unit,
    onNavigateToLive: () -> Unit = {},
    onPostClick: (Post) -> Unit = {},
    onPostActionClick: ((Post, String, Int, String?) -> Unit)? = null,
    onSearchClick: () -> Unit = {},
    onMessageClick: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // uiState holds the followings list, the selected user, the error text and every drawer flag;
    // each change recomposes this screen.
    val uiState by viewModel.uiState.collectAsState()
    // Starts as false, so until the flow emits, the first frame shows the login hint even for a
    // signed-in user.
    val isLoggedIn by viewModel.isLoggedIn.collectAsState(initial = false)

    // Back is intercepted only while the drawer is open, and then it closes the drawer instead of
    // leaving the screen.
    BackHandler(enabled = uiState.drawerOpen) { viewModel.closeFollowingDrawer() }

    // Collected before the login branch, so the paged posts stay in composition whether or not the
    // user is signed in.
    val posts = viewModel.postFlow.collectAsLazyPagingItems()

    // Keyed on isLoggedIn, so the effect restarts on each change; a switch to true reloads the
    // followed users silently, a switch to false does nothing.
    LaunchedEffect(isLoggedIn) {
        if (isLoggedIn) viewModel.silentRefreshFollowings()
    }

    val isLoginState = !isLoggedIn

    // Signed-out branch shows a centred two-line hint and returns early, so the bar, user row,
    // grid and drawer are not composed.
    if (isLoginState) {
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.padding(32.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "登录后查看关注",
                    color = androidx.compose.ui.graphics.Color.Gray,
                    style = MaterialTheme.typography.bodyLarge
                )
                Text(
                    text = "关注你感兴趣的人，在这里看到他们的动态",
                    color = androidx.compose.ui.graphics.Color.Gray,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        return
    }

    // The Box stacks the main column under the scrim and drawer, which are composed later and so
    // draw on top.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The bar's menu button is wired to onMessageClick.
            TopNavigationBar(
                selectedTab = MainTab.FOLLOW,
                onTabSelected = { tab ->
                    when (tab) {
                        MainTab.DISCOVER -> onNavigateToDiscover()
                        MainTab.LIVE -> onNavigateToLive()
                        else -> {}
                    }
                },
                onSearchClick = onSearchClick,
                onMenuClick = onMessageClick
            )

            // A pick here goes straight to the view model; the selected user's id is also passed
            // to the grid below.
            FollowingUserRow(
                users = uiState.followings,
                selectedUser = uiState.selectedUser,
                onUserSelected = viewModel::selectUser
            )

            // The error line appears only when followingsError is non-null, so the elvis fallback
            // is never used inside this branch.
            if (uiState.followingsError != null) {
                Text(
                    text = uiState.followingsError ?: "",
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                    color = androidx.compose.ui.graphics.Color.Gray,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // loading is true only while followings load and none are present yet, so a reload
            // with users already listed does not by itself show the loading text. weight(1f) gives
            // the grid all height left under the bar and user row.
            FollowingPostsGrid(
                posts = posts,
                loading = uiState.isLoadingFollowings && uiState.followings.isEmpty(),
                onPostClick = onPostClick,
                onPostActionClick = onPostActionClick,
                selectedUserId = uiState.selectedUser?.id?.toString(),
                modifier = Modifier.weight(1f)
            )
        }

        // Scrim and drawer exist only while drawerOpen is true; tapping the scrim, pressing back
        // and the close button all call closeFollowingDrawer.
        if (uiState.drawerOpen) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.3f))
                    .clickable(onClick = { viewModel.closeFollowingDrawer() })
            )
            // Choosing a user in the drawer selects them and then closes the drawer in the same
            // click. The panel is aligned to the right edge with the surface colour, so it hides
            // the scrim there.
            FollowingDrawerContent(
                list = uiState.followings,
                refreshing = uiState.drawerRefreshing,
                loading = uiState.drawerLoading,
                loadingMore = uiState.drawerLoadingMore,
                hasMorePages = uiState.drawerHasMorePages,
                onRefresh = { viewModel.refreshDrawerFollowings() },
                onLoadMore = { viewModel.loadMoreDrawerFollowings() },
                onUserClick = { user ->
                    viewModel.selectUser(user)
                    viewModel.closeFollowingDrawer()
                },
                onClose = { viewModel.closeFollowingDrawer() },
                modifier = Modifier
                    .width(FOLLOWING_DRAWER_WIDTH_DP.dp)
                    .fillMaxHeight()
                    .align(Alignment.CenterEnd)
                    .background(MaterialTheme.colorScheme.surface)
            )
        }
    }
}

/**
 * Drawer panel with a title row, a divider and a pull-to-refresh list of followed users. The list
 * area shows one of three states: a spinner while loading with nothing to show, an empty message
 * when the list is empty and not loading, or the list itself. The refresh indicator is drawn above
 * whichever is shown.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun FollowingDrawerContent(
    list: List<User>,
    refreshing: Boolean,
    loading: Boolean,
    loadingMore: Boolean,
    hasMorePages: Boolean,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onUserClick: (User) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // refreshing comes from the caller, so the indicator stays until the view model clears
    // drawerRefreshing; onRefresh only asks for a reload.
    val pullRefreshState = rememberPullRefreshState(refreshing = refreshing, onRefresh = onRefresh)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "我关注的用户",
                modifier = Modifier.padding(8.dp),
                style = MaterialTheme.typography.titleLarge
            )
            IconButton(onClick = onClose) { }
        }
        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            thickness = 1.dp,
            color = Color(0xFFE0E0E0)
        )

        // weight(1f) lets the list area take the height left under the title row and divider.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .pullRefresh(pullRefreshState),
            contentAlignment = Alignment.TopStart
        ) {
            when {
                // A non-empty list stays visible during a reload; the large spinner only replaces
                // an empty list.
                loading && list.isEmpty() -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(48.dp),
                            color = brandRed
                        )
                    }
                }

                list.isEmpty() -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "暂无关注",
                            color = Color.Gray,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }

                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // Rows are keyed by user id, so ids in list must be unique or LazyColumn
                        // throws; stable keys also keep each row's state when a page is appended.
                        items(list.size, key = { list[it].id }) { index ->
                            val user = list[index]
                            UserInfoItem(
                                user = user,
                                onAvatarClick = { onUserClick(user) }
                            )
                            Spacer(modifier = Modifier.height(12.dp))
                            // Only the last row asks for more, and only while hasMorePages is
                            // true.
                            val shouldLoadMore = index == list.lastIndex && hasMorePages
                            // Keyed on list.size, so the request fires once per list length: with
                            // 20 users the last row fires once, and when a page brings the list to
                            // 40 the new last row fires again. If a load adds nothing, it fires
                            // again only if that row leaves the screen and is composed anew.
                            if (shouldLoadMore) LaunchedEffect(list.size) { onLoadMore() }
                        }
                        // Footer spinner added after the rows while a further page is loading.
                        if (loadingMore) {
                            item {
                                Box(
                                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    CircularProgressIndicator(modifier = Modifier.size(32.dp), color = brandRed)
                                }
                            }
                        }
                    }
                }
            }
            // Drawn after the content so it overlays the top centre of whichever state is shown.
            PullRefreshIndicator(
                refreshing = refreshing,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter),
                contentColor = brandRed
            )
        }
    }
}

/**
 * Paged post grid with its own loading, error and empty states. Three effects run beside it: one
 * mirrors whether the grid is scrolling, one scrolls to the top once after the first non-empty
 * load, and one preloads images when the visible range changes at rest.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun FollowingPostsGrid(
    posts: LazyPagingItems<Post>,
    loading: Boolean,
    onPostClick: (Post) -> Unit,
    onPostActionClick: ((Post, String, Int, String?) -> Unit)? = null,
    selectedUserId: String? = null,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val imageLoader = Coil.imageLoader(context)
    // Follows only the refresh load state, so appending pages never shows the top indicator.
    val refreshing = posts.loadState.refresh is LoadState.Loading
    val pullRefreshState = rememberPullRefreshState(
        refreshing = refreshing,
        onRefresh = { posts.refresh() }
    )
    val gridState = rememberLazyStaggeredGridState()
    // Written by the scroll effect below and read by the preload filter, not during composition.
    val isScrollingState = remember { mutableStateOf(false) }

    // distinctUntilChanged means isScrollingState is written only when scrolling actually starts
    // or stops.
    LaunchedEffect(gridState) {
        snapshotFlow { gridState.isScrollInProgress }
            .distinctUntilChanged()
            .collect { isScrolling -> isScrollingState.value = isScrolling }
    }

    // Runs once for the life of this composable; the local flag limits the scroll to item 0 to the
    // first refresh that ends with at least one post, so later refreshes keep the user's position.
    LaunchedEffect(Unit) {
        var hasCompletedInitialLoad = false
        snapshotFlow { posts.loadState.refresh }
            .collect { state ->
                if (state is LoadState.NotLoading && posts.itemCount > 0 && !hasCompletedInitialLoad) {
                    hasCompletedInitialLoad = true
                    gridState.scrollToItem(0)
                }
            }
    }

    // Restarts whenever the post count changes; the pair of last visible index and total count
    // re-triggers a preload after a new page or a scroll to a new last cell, and the filter drops
    // changes seen while the grid is scrolling.
    LaunchedEffect(gridState, posts.itemCount) {
        // With nothing visible the index falls back to 0, so preloading starts at item 1.
        snapshotFlow {
            val layoutInfo = gridState.layoutInfo
            (layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) to layoutInfo.totalItemsCount
        }
            .distinctUntilChanged()
            .filter { !isScrollingState.value }
            .collect { (lastVisibleIndex, _) ->
                preloadNextImages(posts, lastVisibleIndex, imageLoader, context)
            }
    }

    Box(modifier = modifier.fillMaxSize().pullRefresh(pullRefreshState), contentAlignment = Alignment.TopStart) {
        // Order matters: with no posts, loading wins over error and error over the empty message.
        // Once any post is loaded the grid is shown whatever the refresh state, so a failed
        // refresh keeps old posts on screen. The loading text also shows while followings load and
        // the grid is empty, even if paging is idle.
        when {
            (posts.loadState.refresh is LoadState.Loading || loading) && posts.itemCount == 0 -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        text = "加载中...",
                        color = androidx.compose.ui.graphics.Color.Gray,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            }

            // Shows the error's localized message, or the fixed fallback text when it has none;
            // retry re-runs the failed load.
            posts.loadState.refresh is LoadState.Error && posts.itemCount == 0 -> {
                Box(
                    modifier = Modifier.fillMaxSize().padding(32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = (posts.loadState.refresh as LoadState.Error).error.localizedMessage ?: "加载失败",
                            color = androidx.compose.ui.graphics.Color.Gray,
                            style = MaterialTheme.typography.bodyLarge
                        )
                        Button(
                            onClick = { posts.retry() },
                            colors = ButtonDefaults.buttonColors(containerColor = brandRed)
                        ) { }
                    }
                }
            }

            // Empty result after a finished load: the whole area is a tap target that refreshes
            // the paging source, with the ripple turned off.
            posts.loadState.refresh is LoadState.NotLoading && posts.itemCount == 0 -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(32.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = { posts.refresh() }
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "暂无内容",
                            color = androidx.compose.ui.graphics.Color.Gray,
                            style = MaterialTheme.typography.bodyLarge
                        )
                        Text(
                            text = "关注一些人看看他们的动态吧~",
                            color = androidx.compose.ui.graphics.Color.Gray,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }

            else -> {
                // The grid uses the shared gridState that the scroll, scroll-to-top and preload
                // effects observe.
                LazyVerticalStaggeredGrid(
                    columns = StaggeredGridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize(),
                    state = gridState,
                    contentPadding = PaddingValues(16.dp),
                    verticalItemSpacing = 12.dp,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Each cell is keyed by post id, or by its index while the item is still a
                    // null placeholder; indexed get on LazyPagingItems also counts as an access
                    // when Paging decides to load more.
                    items(
                        count = posts.itemCount,
                        key = { index -> posts[index]?.id ?: index }
                    ) { index ->
                        val post = posts[index]
                        // Null placeholders compose nothing, leaving the cell empty until the post
                        // arrives.
                        if (post != null) {
                            PostGridItem(
                                post = post,
                                selectedUserId = selectedUserId,
                                onPostClick = { clickedPost ->
                                    // 视频帖子带上已加载的视频列表进入视频详情，其余进入帖子详情
                                    if (clickedPost.type == "video" && onPostActionClick != null) {
                                        // Collects the loaded video posts with peek, which reads
                                        // without triggering loads. Example: types image, video,
                                        // video, image, video at indexes 0 to 4 and a click on
                                        // index 2 give videoIds of posts 1, 2 and 4 joined by
                                        // commas and videoIndex 1.
                                        val videoPosts = (0 until posts.itemCount).mapNotNull { posts.peek(it) }.filter { it.type == "video" }
                                        val videoIds = videoPosts.joinToString(",") { it.id.toString() }
                                        // If the clicked post is not among the peeked items,
                                        // indexOfFirst gives -1 and coerceAtLeast turns it into 0.
                                        val videoIndex = videoPosts.indexOfFirst { it.id == clickedPost.id }.coerceAtLeast(0)
                                        // The handler gets the post, the id list, the position in
                                        // it and the selected user id. The user, like and bookmark
                                        // callbacks below pass an action constant instead: index 0
                                        // plus the author's id for a user click, the grid index
                                        // plus the post id for like and bookmark. When
                                        // onPostActionClick is null, those three callbacks are
                                        // null and video posts open through onPostClick.
                                        onPostActionClick(clickedPost, videoIds, videoIndex, selectedUserId)
                                    } else {
                                        onPostClick(clickedPost)
                                    }
                                },
                                onUserClick = onPostActionClick?.let { handler ->
                                    { p -> handler(p, FEED_ACTION_USER, 0, p.user.id.toString()) }
                                },
                                onLikeClick = onPostActionClick?.let { handler ->
                                    { p -> handler(p, FEED_ACTION_LIKE, index, p.id.toString()) }
                                },
                                onBookmarkClick = onPostActionClick?.let { handler ->
                                    { p -> handler(p, FEED_ACTION_BOOKMARK, index, p.id.toString()) }
                                },
                            )
                        }
                    }

                    if (posts.loadState.append is LoadState.Loading) {
                        item(span = StaggeredGridItemSpan.FullLine) { }
                    }

                    // On an append error a full-width footer with LoadMoreErrorFooter follows the
                    // posts.
                    if (posts.loadState.append is LoadState.Error) {
                        item(span = StaggeredGridItemSpan.FullLine) {
                            LoadMoreErrorFooter(posts)
                        }
                    }
                }
            }
        }

        // Drawn after the content so it overlays the top centre of every state.
        PullRefreshIndicator(
            refreshing = refreshing,
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter),
            contentColor = brandRed
        )
    }
}

/**
 * Queues cover images for up to four posts after startIndex through Coil, so they are cached
 * before they scroll into view. Example: startIndex 5 with 8 posts gives endIndex min(9, 7) = 7
 * and loads posts 6 and 7; a start at the last index or an empty list gives an empty range.
 */
internal fun preloadNextImages(
    posts: LazyPagingItems<Post>,
    startIndex: Int,
    imageLoader: ImageLoader,
    context: Context
) {
    val preloadCount = 4
    // Clamps to the last loaded index; with no posts it is -1, so the loop does not run.
    val endIndex = minOf(startIndex + preloadCount, posts.itemCount - 1)
    
    // Starts after startIndex, since that cell is already on screen.
    for (i in startIndex + 1..endIndex) {
        // Null placeholders are skipped; each request fetches imageUrl at 360 by 480 and stores it
        // under coverImage in both memory and disk cache.
        posts[i]?.let { post ->
            val request = ImageRequest.Builder(context)
                .data(post.imageUrl)
                .size(360, 480)
                .memoryCacheKey(post.coverImage)
                .diskCacheKey(post.coverImage)
                .build()
            // enqueue is asynchronous and its returned Disposable is dropped, so nothing here
            // cancels the requests.
            imageLoader.enqueue(request)
        }
    }
}

/*
 * Renders the discover feed: a top tab bar, a row of tag tabs and a two-column staggered grid of
 * paged posts, all inside a drawer that pushes in from the end to show a paged list of tags.
 * DiscoverScreen collects the view model's UI state, the paging flow and the scroll-restore state,
 * and sends every user action back to the view model through callbacks. The grid reports its
 * scroll position to the view model as it changes. When it leaves composition it marks the
 * position for restore, and it replays that position once enough items are loaded, then clears the
 * flag. A pull-to-refresh first resets scroll in the view model and rebuilds the grid state when
 * the refresh finishes, while images are preloaded when scrolling stops near the end of the list.
 */
package com.welbenex.vision.app.ui.discover

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import coil.ImageLoader
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.model.Tag
import com.welbenex.vision.app.ui.common.EndPushDrawer
import com.welbenex.vision.app.ui.common.MainTab
import com.welbenex.vision.app.ui.common.TagTabs
import com.welbenex.vision.app.ui.common.TopNavigationBar
import com.welbenex.vision.app.ui.home.components.ContentCard
import com.welbenex.vision.app.ui.theme.brandRed
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first

/**
 * Width in dp of the tag drawer, passed to EndPushDrawer.
 */
private const val TAG_DRAWER_WIDTH_DP = 280

/**
 * 发现页面
 */
@Composable
fun DiscoverScreen(
    viewModel: DiscoverViewModel,
    onNavigateToFollow: () -> Unit,
    onNavigateToLive: () -> Unit = {},
    onPostClick: (Post) -> Unit = {},
    onVideoPostClick: ((Post, String, Int, String?, String?) -> Unit)? = null,
    onSearchClick: () -> Unit = {},
    onMenuClick: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // uiState supplies the drawer's open flag, its tags and loading flags, the tab tags, the
    // selected tag and the tag-loading flag.
    val uiState by viewModel.uiState.collectAsState()
    // One LazyPagingItems instance feeds the grid's items, its load-state branches, the refresh
    // tracking and the image preloader.
    val lazyPagingItems = viewModel.postFlow.collectAsLazyPagingItems()

    val drawerOpen = uiState.drawerOpen

    // 标签抽屉打开时监听返回键
    BackHandler(enabled = drawerOpen) {
        // The back handler is enabled only while the drawer is open, so back closes the drawer.
        // When the drawer is closed, back is left to other handlers.
        viewModel.closeTagDrawer()
    }

    // 保存滚动位置（包含索引和偏移量）
    val savedScrollPosition by viewModel.savedScrollPosition.collectAsState()
    // 是否应该恢复滚动位置
    val shouldRestoreScroll by viewModel.shouldRestoreScroll.collectAsState()

    // The open state belongs to the view model. onOpen and onDismiss only ask it to change, and
    // the drawer follows uiState.drawerOpen.
    EndPushDrawer(
        open = uiState.drawerOpen,
        onOpen = { viewModel.openTagDrawer() },
        onDismiss = { viewModel.closeTagDrawer() },
        drawerWidth = TAG_DRAWER_WIDTH_DP.dp,
        modifier = modifier,
        drawerContent = {
            TagDrawerContent(
                uiState = uiState,
                onTagSelected = viewModel::selectDrawerTag,
                onRefresh = { viewModel.refreshDrawerTags() },
                onLoadMore = { viewModel.loadMoreDrawerTags() },
                onDismiss = { viewModel.closeTagDrawer() },
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surface)
            )
        },
        content = {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                TopNavigationBar(
                    selectedTab = MainTab.DISCOVER,
                    onTabSelected = { tab ->
                        when (tab) {
                            // Choosing the Discover tab again does not navigate. It only refreshes
                            // the settings cache, while the other two tabs go to their navigation
                            // callbacks.
                            MainTab.FOLLOW -> onNavigateToFollow()
                            MainTab.LIVE -> onNavigateToLive()
                            MainTab.DISCOVER -> viewModel.refreshSettingsCache()
                        }
                    },
                    onSearchClick = onSearchClick,
                    onMenuClick = onMenuClick
                )
                // The tab row selects through selectTag, while the drawer uses selectDrawerTag.
                // Both highlight from the same uiState.selectedTag.
                TagTabs(
                    tags = uiState.tags,
                    selectedTag = uiState.selectedTag,
                    onTagSelected = { tag -> viewModel.selectTag(tag) }
                )
                // weight(1f) gives the grid all the height left below the navigation bar and the
                // tag tabs.
                DiscoverPostsGrid(
                    state = uiState,
                    lazyPagingItems = lazyPagingItems,
                    savedScrollPosition = savedScrollPosition,
                    shouldRestoreScroll = shouldRestoreScroll,
                    onScrollPositionChanged = { index, offset ->
                        viewModel.updateScrollPosition(index, offset)
                    },
                    onMarkShouldRestoreScroll = {
                        viewModel.markShouldRestoreScroll()
                    },
                    onClearShouldRestoreScroll = {
                        viewModel.clearShouldRestoreScroll()
                    },
                    onResetScrollForRefresh = {
                        viewModel.resetScrollForRefresh()
                    },
                    onRefresh = { viewModel.refreshPosts() },
                    onPostClick = onPostClick,
                    onVideoPostClick = onVideoPostClick,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    )
}

/**
 * The drawer body is a header with a close button, a divider, and a pull-to-refresh area whose
 * content depends on drawerLoading, drawerTags and drawerLoadingMore.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun TagDrawerContent(
    uiState: DiscoverUiState,
    onTagSelected: (Tag) -> Unit,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The refreshing flag comes only from drawerRefreshing, so the indicator stays up until the
    // view model clears it, not when the gesture ends.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = uiState.drawerRefreshing,
        onRefresh = onRefresh
    )

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "热门分类",
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.padding(8.dp)
            )
            IconButton(onClick = onDismiss) {
                Icon(Icons.Default.Close, contentDescription = "关闭")
            }
        }

        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            thickness = 1.dp,
            color = Color(0xFFE0E0E0)
        )

        // pullRefresh is on the outer Box, so the pull gesture works in the loading and empty
        // states as well as over the list.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .pullRefresh(pullRefreshState),
            contentAlignment = Alignment.TopStart
        ) {
            // Order matters here. A spinner shows only when loading with no tags, and the empty
            // message only when not loading. Once any tags exist the list stays visible, even
            // during a reload.
            when {
                uiState.drawerLoading && uiState.drawerTags.isEmpty() -> {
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
                uiState.drawerTags.isEmpty() -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "暂无标签",
                            style = MaterialTheme.typography.bodyMedium,
                            color = Color.Gray
                        )
                    }
                }
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // Each key is the tag id and name joined with a dash, for example "7-风景".
                        // isLastItem and onLoadMore go to DrawerTagItem, which decides when to ask
                        // for the next page.
                        itemsIndexed(
                            items = uiState.drawerTags,
                            key = { index, tag -> "${tag.id}-${tag.name}" }
                        ) { index, tag ->
                            DrawerTagItem(
                                tag = tag,
                                isSelected = uiState.selectedTag?.id == tag.id,
                                onTagClick = { onTagSelected(tag) },
                                onLoadMore = onLoadMore,
                                isLastItem = index == uiState.drawerTags.lastIndex
                            )
                        }
                        // The footer spinner is added as an extra list item only while the next
                        // page of tags is loading.
                        if (uiState.drawerLoadingMore) {
                            item {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 24.dp),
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

            // The indicator is declared after the content, so it draws on top, centred at the top
            // edge.
            PullRefreshIndicator(
                refreshing = uiState.drawerRefreshing,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter),
                contentColor = brandRed
            )
        }
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun DiscoverPostsGrid(
    state: DiscoverUiState,
    lazyPagingItems: LazyPagingItems<Post>,
    savedScrollPosition: DiscoverScrollRestore,
    shouldRestoreScroll: Boolean,
    onScrollPositionChanged: (Int, Int) -> Unit,
    onMarkShouldRestoreScroll: () -> Unit,
    onClearShouldRestoreScroll: () -> Unit,
    onResetScrollForRefresh: () -> Unit,
    onRefresh: () -> Unit,
    onPostClick: (Post) -> Unit,
    onVideoPostClick: ((Post, String, Int, String?, String?) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Coil's shared image loader is reused for the preload requests started below.
    val imageLoader = coil.Coil.imageLoader(context)
    
    // isRefreshing follows the paging refresh state, so the indicator also shows for refreshes not
    // started by a pull, such as a tag switch.
    val isRefreshing = lazyPagingItems.loadState.refresh is androidx.paging.LoadState.Loading
    
    // 保存用户是否主动下拉刷新
    val userInitiatedRefresh = remember { mutableStateOf(false) }
    
    // 下拉刷新状态
    val pullRefreshState = rememberPullRefreshState(
        refreshing = isRefreshing,
        onRefresh = { 
            // 标记是用户主动刷新
            userInitiatedRefresh.value = true
            // 立即重置滚动位置
            onResetScrollForRefresh()
            onRefresh()
        }
    )
    
    // 每次刷新后通过 gridResetKey 重新创建 LazyStaggeredGridState
    var gridResetKey by remember { mutableStateOf(0) }
    
    // 使用 key 确定性地管理状态生命周期
    val lazyGridState = key(gridResetKey) {
        // 使用 LazyStaggeredGridState 管理状态（包含索引和偏移量）
        // 如果应该恢复滚动位置，使用保存的索引和偏移量，否则从顶部开始
        val initialFirstVisibleItemIndex = if (shouldRestoreScroll) {
            // The saved index and offset only seed a newly created grid state. If they cannot be
            // honoured yet, the restore effect below scrolls there later.
            savedScrollPosition.index
        } else {
            0
        }
        val initialFirstVisibleItemScrollOffset = if (shouldRestoreScroll) {
            savedScrollPosition.offset
        } else {
            0
        }

        // This state is remembered inside key(gridResetKey). Raising the key drops it and builds a
        // new one from the initial values, which are read only at creation.
        rememberLazyStaggeredGridState(
            initialFirstVisibleItemIndex = initialFirstVisibleItemIndex,
            initialFirstVisibleItemScrollOffset = initialFirstVisibleItemScrollOffset
        )
    }
        
    // 在滚动时记录滚动位置
    LaunchedEffect(lazyGridState) {
        // Index and offset are read together, so a change in either sends one update. The effect
        // is keyed on lazyGridState and restarts when the grid state is rebuilt.
        snapshotFlow {
            lazyGridState.firstVisibleItemIndex to lazyGridState.firstVisibleItemScrollOffset
        }
            .distinctUntilChanged()
            .collect { (index, offset) ->
                onScrollPositionChanged(index, offset)
            }
    }
        
    // 在离开页面时标记应该恢复滚动位置
    DisposableEffect(Unit) {
        onDispose {
            // When the grid leaves composition, for example on navigating away, the restore flag
            // is set so the next composition starts from the last reported position.
            onMarkShouldRestoreScroll()
        }
    }

    // isScrolling mirrors isScrollInProgress so the preload effect can skip work during a scroll.
    val isScrolling = remember { mutableStateOf(false) }

    LaunchedEffect(lazyGridState) {
        snapshotFlow { lazyGridState.isScrollInProgress }
            .distinctUntilChanged()
            .collect { inProgress ->
                isScrolling.value = inProgress
            }
    }

    // 监听刷新状态，当刷新完成时重置列表状态
    LaunchedEffect(Unit) {
        // wasRefresh lives only in this coroutine. Keyed on Unit, the coroutine survives
        // grid-state rebuilds, so a refresh that is in flight is still seen to finish.
        var wasRefresh = false
        snapshotFlow { lazyPagingItems.loadState.refresh }
            .collect { refreshState ->
                when {
                    // 检测到刷新开始（用户主动触发）
                    refreshState is androidx.paging.LoadState.Loading && userInitiatedRefresh.value -> {
                        // A Loading state counts only when a pull set userInitiatedRefresh.
                        // Refreshes from tag changes never set wasRefresh and never rebuild the
                        // grid.
                        wasRefresh = true
                    }
                    // 检测到刷新完成
                    refreshState is androidx.paging.LoadState.NotLoading && wasRefresh -> {
                        wasRefresh = false
                        // 只在真正的下拉刷新后才重置（wasRefresh = true）
                        // 分类切换时 wasRefresh = false，不会重置
                        userInitiatedRefresh.value = false
                        // Raising the key rebuilds the grid state. Its start position is taken
                        // from shouldRestoreScroll and savedScrollPosition as they stand at that
                        // moment.
                        gridResetKey++
                    }
                    else -> Unit
                }
            }
    }

    // 如果应该恢复滚动位置，在数据加载完成后滚动到保存的位置
    LaunchedEffect(
        shouldRestoreScroll,
        savedScrollPosition,
        lazyPagingItems.itemCount
    ) {
        // The restore waits until the saved item exists. For example, a saved index of 30 needs at
        // least 31 items. Until then the flag stays set, and the effect runs again when itemCount
        // changes.
        if (shouldRestoreScroll &&
            lazyPagingItems.itemCount > savedScrollPosition.index
        ) {
            // This suspends until the grid has laid out at least one visible item, so the scroll
            // acts on a real layout rather than an empty one.
            snapshotFlow { lazyGridState.layoutInfo.visibleItemsInfo.size }
                .filter { it > 0 }
                .first()
            // The scroll is skipped when the state already sits at the saved index and offset, for
            // example when the initial values were honoured. The flag is cleared either way.
            if (lazyGridState.firstVisibleItemIndex != savedScrollPosition.index ||
                lazyGridState.firstVisibleItemScrollOffset != savedScrollPosition.offset
            ) {
                lazyGridState.scrollToItem(
                    index = savedScrollPosition.index,
                    scrollOffset = savedScrollPosition.offset
                )
            }
            // 滚动完成后清除标志
            onClearShouldRestoreScroll()
        }
    }

    // itemCount is a key, so the effect restarts when pages are appended or the list is replaced.
    LaunchedEffect(lazyGridState, lazyPagingItems.itemCount) {
        snapshotFlow {
            val layoutInfo = lazyGridState.layoutInfo
            val totalCount = layoutInfo.totalItemsCount
            // With no visible items the last index falls back to 0. totalItemsCount counts every
            // grid item, including any loading or retry footer.
            val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            lastVisibleIndex to totalCount
        }
            .distinctUntilChanged()
            // 只在停止滚动时预加载
            .filter { !isScrolling.value }
            .collect { (lastVisibleIndex, totalCount) ->
                val bufferWindow = 12 // 预加载缓冲区：滚动到倒数第12个时预加载
                // Preloading starts within 12 items of the end. With 40 items, a last visible
                // index of 28 gives 28 + 12 = 40, which triggers, while 27 does not. isScrolling
                // is read outside the snapshot block, so a pair dropped during a scroll is not
                // sent again just because scrolling stops.
                if (totalCount > 0 && (lastVisibleIndex + bufferWindow) >= totalCount) {
                    // 预加载后续图片（从倒数buffer个item的位置开始预加载）
                    val preloadStartIndex = (lazyPagingItems.itemCount - bufferWindow).coerceAtLeast(0)
                    // The start index is measured from the loaded post count. For example, 40
                    // posts give a start of 28, and the preloader then takes indices 29 to 32.
                    preloadNextImages(lazyPagingItems, preloadStartIndex, imageLoader, context)
                }
            }
    }
        
    Box(
        modifier = modifier
            .fillMaxSize()
            .pullRefresh(pullRefreshState),
        contentAlignment = Alignment.TopStart
    ) {
        // The branches are checked in order: loading text, then error with retry, then the empty
        // hint, then the grid. Each of the first three applies only when no posts are loaded, so
        // existing posts stay visible during a reload or after a failed one.
        when {
            (lazyPagingItems.loadState.refresh is androidx.paging.LoadState.Loading ||
                state.isLoadingTags) && lazyPagingItems.itemCount == 0 -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "加载中…",
                        style = MaterialTheme.typography.bodyLarge,
                        color = Color.Gray
                    )
                }
            }

            lazyPagingItems.loadState.refresh is androidx.paging.LoadState.Error &&
                lazyPagingItems.itemCount == 0 -> {
                val errorState = lazyPagingItems.loadState.refresh as androidx.paging.LoadState.Error
                val error = errorState.error
                // If the exception has no localized message, the generic failure text is shown
                // instead.
                val message = error.localizedMessage ?: "加载失败"
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        Text(
                            text = message,
                            style = MaterialTheme.typography.bodyLarge,
                            color = Color.Gray
                        )
                        // retry asks the paging source to repeat the failed load.
                        Button(
                            onClick = { lazyPagingItems.retry() },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = brandRed
                            )
                        ) {
                            Text("重试")
                        }
                    }
                }
            }

            lazyPagingItems.loadState.refresh is androidx.paging.LoadState.NotLoading &&
                lazyPagingItems.itemCount == 0 -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Text(
                            text = "暂无内容",
                            style = MaterialTheme.typography.bodyLarge,
                            color = Color.Gray
                        )
                        Text(
                            text = "换个标签试试~",
                            style = MaterialTheme.typography.bodySmall,
                            color = Color.Gray
                        )
                    }
                }
            }

            else -> {
                // The grid always uses the keyed lazyGridState, so both the initial position and
                // any restore scroll apply to it.
                LazyVerticalStaggeredGrid(
                    columns = StaggeredGridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize(),
                    state = lazyGridState,
                    contentPadding = PaddingValues(16.dp),
                    verticalItemSpacing = 12.dp,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // peek reads a key without triggering a page load. Placeholder slots fall back
                    // to their index as the key.
                    items(
                        count = lazyPagingItems.itemCount,
                        key = { index -> lazyPagingItems.peek(index)?.id ?: index }
                    ) { index ->
                        val post = lazyPagingItems[index]
                        // Indexing with lazyPagingItems[index] can trigger the next page load. A
                        // null placeholder renders nothing until its post arrives.
                        if (post != null) {
                            ContentCard(
                                post = post,
                                onClick = {
                                    // 处理视频帖子点击
                                    if (post.type == "video" && onVideoPostClick != null) {
                                        // 收集所有视频帖子
                                        val allPosts = (0 until lazyPagingItems.itemCount).mapNotNull { 
                                            // peek collects only loaded posts without starting
                                            // page loads. Unloaded slots are dropped by
                                            // mapNotNull.
                                            lazyPagingItems.peek(it) 
                                        }
                                        val videoPosts = allPosts.filter { it.type == "video" }
                                        val videoIds = videoPosts.joinToString(",") { it.id.toString() }
                                        // For example, with loaded posts [image 1, video 5, video
                                        // 9], tapping 9 gives the ids "5,9" and index 1. If the
                                        // post is not found, indexOfFirst returns -1, which is
                                        // raised to 0.
                                        val videoIndex = videoPosts.indexOfFirst { it.id == post.id }.coerceAtLeast(0)
                                        val tagId = state.selectedTag?.id?.toString()
                                        // A selected tag with id 0 sends a null category name,
                                        // while its id is still passed as "0". With no selected
                                        // tag, both values are null.
                                        val categoryName = state.selectedTag?.takeIf { it.id != 0 }?.name
                                        onVideoPostClick(post, videoIds, videoIndex, tagId, categoryName)
                                    } else {
                                        onPostClick(post)
                                    }
                                }
                            )
                        }
                    }
                    // The append spinner spans both columns and shows only while the next page is
                    // loading.
                    if (lazyPagingItems.loadState.append is androidx.paging.LoadState.Loading) {
                        item(span = StaggeredGridItemSpan.FullLine) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                CircularProgressIndicator(color = brandRed, strokeWidth = 2.dp)
                            }
                        }
                    }
                    // When an append fails, a full-width retry button replaces the spinner.
                    // Tapping it retries the failed page.
                    if (lazyPagingItems.loadState.append is androidx.paging.LoadState.Error) {
                        item(span = StaggeredGridItemSpan.FullLine) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Button(
                                    onClick = { lazyPagingItems.retry() },
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = brandRed
                                    )
                                ) {
                                    Text("重试加载")
                                }
                            }
                        }
                    }
                }
            }
        }
            
        // The indicator is declared last so it draws over whichever branch is shown, centred at
        // the top.
        PullRefreshIndicator(
            refreshing = isRefreshing,
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter),
            contentColor = brandRed
        )
    }
}

/**
 * 预加载后续图片
 */
internal fun preloadNextImages(
    lazyPagingItems: LazyPagingItems<Post>,
    startIndex: Int,
    imageLoader: ImageLoader,
    context: Context
) {
    // 预加载接下来的4张图片
    val preloadCount = 4
    // The end index is clamped to the last item. For example, a start of 28 with 40 items gives an
    // end of 32, and with 30 items it gives 29. Zero items give -1, so the loop is empty.
    val endIndex = (startIndex + preloadCount).coerceAtMost(lazyPagingItems.itemCount - 1)
    // The range starts after startIndex, so the start item itself is never preloaded.
    for (index in (startIndex + 1)..endIndex) {
        // peek reads already loaded posts without starting page loads. Placeholders are skipped.
        val post = lazyPagingItems.peek(index)
        if (post != null) {
            // The request loads post.imageUrl at 360 by 480 pixels but stores it under
            // post.coverImage as both the memory and the disk cache key. A later load hits these
            // entries only if it uses the same keys.
            val request = coil.request.ImageRequest.Builder(context)
                .data(post.imageUrl)
                .size(360, 480) // 预加载指定尺寸，减少内存占用
                .memoryCacheKey(post.coverImage)
                .diskCacheKey(post.coverImage)
                .build()
            // enqueue starts each request in the background. Its result is not observed here.
            imageLoader.enqueue(request)
        }
    }
}

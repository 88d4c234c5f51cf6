/*
 * Shows the signed-in user's own profile page, driven by ProfileViewModel's uiState: a collapsing
 * header, a tab row tied to a horizontal pager with one lazy list or grid per ProfileTab, a
 * right-side settings drawer, and sheets for acting on or reporting a comment. The pager's current
 * page goes back to the view model through ProfileTabSelector. One-shot fields in uiState, such as
 * pending navigation targets and toast messages, are consumed by LaunchedEffects, which then call
 * the matching clear method. Each tab's scroll state is kept in ProfileScreen, so the header can
 * be told whether the visible tab sits at its top. Every tab shares RefreshBox and ends with an
 * empty, first-load or load-more footer item.
 */
package com.welbenex.vision.app.ui.profile

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.data.model.Comment
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.postdetail.components.CommentActionSheet
import com.welbenex.vision.app.ui.postdetail.components.CommentLongPressContext
import com.welbenex.vision.app.ui.postdetail.components.ReportReasonSheet
import com.welbenex.vision.app.ui.postdetail.components.ReportReasonTarget
import com.welbenex.vision.app.ui.profile.components.CollapsingProfileHeader
import com.welbenex.vision.app.ui.profile.components.LightStatusBarIcons
import com.welbenex.vision.app.ui.profile.components.NotifyProfileContentAtTop
import com.welbenex.vision.app.ui.profile.components.ProfileHeader
import com.welbenex.vision.app.ui.profile.components.ProfileOverlayIconButton
import com.welbenex.vision.app.ui.profile.components.ProfileSettingsDrawerWidth
import com.welbenex.vision.app.ui.profile.components.profileSettingsDrawerPanelLambda
import com.welbenex.vision.app.ui.profile.components.rememberProfileHeaderCollapse
import com.welbenex.vision.app.ui.theme.brandRed
import kotlinx.coroutines.launch

/** 个人主页的标签页，按显示顺序。 */
internal val ProfileVisibleTabs: List<ProfileTab> = ProfileTab.entries

/**
 * The when is exhaustive over ProfileTab. ProfileVisibleTabs lists every entry, so a new enum
 * entry gets a tab automatically and must get a label here before the code compiles.
 */
private fun ProfileTab.title(): String = when (this) {
    ProfileTab.NOTES -> "笔记"
    ProfileTab.COMMENTS -> "评论"
    ProfileTab.COLLECTIONS -> "收藏"
    ProfileTab.LIKED -> "赞过"
}

/**
 * 我的主页：可折叠的头部资料区、笔记/评论/收藏/赞过四个标签页，以及右侧滑出的设置抽屉。
 * 导航动作都交给调用方，列表数据与分页由 [ProfileViewModel] 管理。
 */
@Composable
fun ProfileScreen(
    viewModel: ProfileViewModel,
    onPostClick: (Post) -> Unit,
    onNoteClick: (postId: Int, postType: String?, from: String?) -> Unit,
    onFollowListClick: (userId: String, tab: Int) -> Unit,
    onUserClick: (userId: String) -> Unit,
    onCollectionManagementClick: () -> Unit,
    onProfileEditClick: () -> Unit,
    onChangePasswordClick: () -> Unit,
    onProfileQrClick: (userId: String) -> Unit,
    onScanClick: () -> Unit,
    onDailyGreetingClick: () -> Unit,
    onFootprintsClick: () -> Unit,
    onUserAgreementClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onLoginClick: () -> Unit,
    onCheckUpdateClick: () -> Unit,
    onProfileDrawerVisibleChange: (Boolean) -> Unit,
    onAiChatClick: () -> Unit,
    onAccountSwitchClick: () -> Unit,
    onEditBioClick: () -> Unit,
    isCheckingAppUpdate: Boolean,
    modifier: Modifier = Modifier
) {
    // collectAsState recomposes the screen on each uiState emission, and the effects and tabs
    // below all read this one snapshot.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These use remember, not rememberSaveable, so an open drawer or sheet survives recomposition
    // but not activity recreation.
    var showDrawer by remember { mutableStateOf(false) }
    var longPressed by remember { mutableStateOf<CommentLongPressContext?>(null) }
    var reportingComment by remember { mutableStateOf<Comment?>(null) }
    // A failed package lookup or a null versionName gives an empty string instead of throwing.
    // Keying on context means the lookup runs again only if the context changes.
    val versionName = remember(context) {
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: ""
    }

    // 栏目标签只在进入主页时拉一次（先读缓存）
    LaunchedEffect(viewModel) { viewModel.loadCollections() }
    // LaunchedEffect runs on entry and on every change of its key, so the caller also receives the
    // initial false on first composition.
    LaunchedEffect(showDrawer) { onProfileDrawerVisibleChange(showDrawer) }

    // 评论、收藏点击检查通过后再导航，导航后清掉待导航的目标
    LaunchedEffect(uiState.commentNavPostId) {
        // The early return skips both the initial null and the null written by the clear. If the
        // same post id were set twice without a clear in between, the key would not change and the
        // effect would not run again, which is why it is cleared right after navigating.
        val postId = uiState.commentNavPostId ?: return@LaunchedEffect
        onNoteClick(postId, uiState.commentNavPostType, "my_comments")
        viewModel.clearCommentNavigation()
    }
    // Same pattern for favorites, tagged "my_favorites" and using favoriteNavPostType.
    LaunchedEffect(uiState.favoriteNavPostId) {
        val postId = uiState.favoriteNavPostId ?: return@LaunchedEffect
        onNoteClick(postId, uiState.favoriteNavPostType, "my_favorites")
        viewModel.clearFavoriteNavigation()
    }
    // Clearing after showing lets an identical message toast again later; the restart caused by
    // the clear itself sees null and returns.
    LaunchedEffect(uiState.commentToast) {
        val message = uiState.commentToast ?: return@LaunchedEffect
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        viewModel.clearCommentToast()
    }
    LaunchedEffect(uiState.favoriteToast) {
        val message = uiState.favoriteToast ?: return@LaunchedEffect
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        viewModel.clearFavoriteToast()
    }
    // commentsError is not cleared here, so this toast appears only when the error changes to a
    // new non-null value or the screen re-enters composition.
    LaunchedEffect(uiState.commentsError) {
        uiState.commentsError?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
    }

    // The pager opens on the view model's selected tab. The page-count lambda returns the size of
    // ProfileVisibleTabs, which is four.
    val pagerState = rememberPagerState(initialPage = ProfileVisibleTabs.indexOf(uiState.selectedTab)) { ProfileVisibleTabs.size }
    // 翻页即选中对应标签，首次进入某标签时由 ViewModel 开始加载
    LaunchedEffect(pagerState) {
        // snapshotFlow emits the current page at once and then only when currentPage differs from
        // its last emission, so a tab tap and a swipe both reach ProfileTabSelector exactly once
        // per page change.
        snapshotFlow { pagerState.currentPage }.collect(ProfileTabSelector(viewModel))
    }

    // Scroll states live here, not inside the tab composables, so they survive the pager disposing
    // off-screen pages and atTop can read whichever tab is showing.
    val headerCollapse = rememberProfileHeaderCollapse()
    val notesGridState = rememberLazyStaggeredGridState()
    val commentsListState = rememberLazyListState()
    val favoritesGridState = rememberLazyStaggeredGridState()
    val likedGridState = rememberLazyGridState()
    // A tab counts as at top only when its first visible item is index 0 with offset 0. For
    // example, a notes grid scrolled by a single pixel gives false.
    val atTop = when (ProfileVisibleTabs[pagerState.currentPage]) {
        ProfileTab.NOTES -> notesGridState.firstVisibleItemIndex == 0 && notesGridState.firstVisibleItemScrollOffset == 0
        ProfileTab.COMMENTS -> commentsListState.firstVisibleItemIndex == 0 && commentsListState.firstVisibleItemScrollOffset == 0
        ProfileTab.COLLECTIONS -> favoritesGridState.firstVisibleItemIndex == 0 && favoritesGridState.firstVisibleItemScrollOffset == 0
        ProfileTab.LIKED -> likedGridState.firstVisibleItemIndex == 0 && likedGridState.firstVisibleItemScrollOffset == 0
    }
    NotifyProfileContentAtTop(atTop, headerCollapse.onContentAtTopChange)
    // This passes true once the header is more than 45% collapsed. For example, a fraction of 0.5
    // gives true and 0.4 gives false.
    LightStatusBarIcons(headerCollapse.collapseFraction > 0.45f)

    val user = uiState.user
    Box(modifier = modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface)) {
        // A null user means there is no profile to show yet; only the loading slot and a login
        // button are drawn, and the drawer code below still runs.
        if (user == null) {
            // 本地与网络都还没有用户时只显示加载，登录态失效时可去登录
            Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                // The shared untracked lambda is invoked directly with currentComposer and changed
                // flags 0, matching its Function2 shape.
                ProfileScreenSlots.pageLoading(currentComposer, 0)
                TextButton(onClick = onLoginClick) { Text("去登录", color = brandRed) }
            }
        } else {
            // Scroll from the tab lists passes through the header's nestedScrollConnection, which
            // lets the header take part in each scroll.
            Column(modifier = Modifier.fillMaxSize().nestedScroll(headerCollapse.nestedScrollConnection)) {
                // The pinned bar title falls back to name when nickname is null or blank.
                // Follow-list tab 0 is passed for following and 1 for followers.
                CollapsingProfileHeader(
                    collapse = headerCollapse,
                    header = {
                        ProfileHeader(
                            user = user,
                            showTopActions = false,
                            showQr = true,
                            showEditButton = true,
                            onEdit = onProfileEditClick,
                            onEditBio = onEditBioClick,
                            onAvatarClick = onProfileEditClick,
                            onCopyVisionId = {
                                copyToClipboard(context, user.id.toString())
                                Toast.makeText(context, "星视界号已复制", Toast.LENGTH_SHORT).show()
                            },
                            onOpenProfileQr = { onProfileQrClick(user.id.toString()) },
                            onFollowingClick = { onFollowListClick(user.id.toString(), 0) },
                            onFollowersClick = { onFollowListClick(user.id.toString(), 1) },
                            onOpenAccountSwitch = onAccountSwitchClick,
                        )
                    },
                    pinnedBar = {
                        ProfilePinnedBar(
                            title = user.nickname?.takeIf { it.isNotBlank() } ?: user.name,
                            collapseFraction = headerCollapse.collapseFraction,
                            onMenu = { showDrawer = true },
                            onShare = { onProfileQrClick(user.id.toString()) },
                        )
                    },
                )
                // A tap animates the pager instead of setting a tab directly; the new page then
                // reaches the view model through the snapshotFlow above, so tap and swipe share
                // one path.
                TabRow(selectedTabIndex = pagerState.currentPage, containerColor = MaterialTheme.colorScheme.surface, contentColor = brandRed) {
                    ProfileVisibleTabs.forEachIndexed { index, tab ->
                        Tab(
                            selected = pagerState.currentPage == index,
                            onClick = { scope.launch { pagerState.animateScrollToPage(index) } },
                            text = { Text(tab.title()) },
                            unselectedContentColor = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
                // weight(1f) gives the pager all the height left below the header and the tab row.
                HorizontalPager(state = pagerState, modifier = Modifier.fillMaxWidth().weight(1f)) { page ->
                    when (ProfileVisibleTabs[page]) {
                        ProfileTab.NOTES -> NotesTab(uiState, viewModel, notesGridState, onPostClick, onCollectionManagementClick)
                        // A long press builds a CommentLongPressClick around the longPressed
                        // setter and invokes it immediately, which leads to the CommentActionSheet
                        // shown below.
                        ProfileTab.COMMENTS -> CommentsTab(
                            uiState, viewModel, commentsListState,
                            onLongPress = { comment -> CommentLongPressClick({ longPressed = it }, comment)() },
                            onUserClick = onUserClick
                        )
                        ProfileTab.COLLECTIONS -> FavoritesTab(uiState, viewModel, favoritesGridState)
                        // Liked posts open through onNoteClick with source "my_likes" instead of
                        // through onPostClick.
                        ProfileTab.LIKED -> LikedTab(uiState, viewModel, likedGridState) { post ->
                            onNoteClick(post.id, post.type, "my_likes")
                        }
                    }
                }
            }
        }

        // 设置抽屉：半透明遮罩点击关闭，面板从右侧滑入
        if (showDrawer) {
            // The scrim is 32% black and is drawn after the page, so it covers the page. Tapping
            // anywhere on it closes the drawer.
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.32f)).clickable { showDrawer = false })
        }
        // closeThen returns a callback that first hides the drawer and then runs the action.
        // onCheckUpdate is passed unwrapped, so the drawer stays open while the update check runs.
        val closeThen = { action: () -> Unit -> { showDrawer = false; action() } }
        // slideInHorizontally { it } offsets the panel by its full width, so it enters from the
        // right edge and leaves the same way.
        AnimatedVisibility(
            visible = showDrawer,
            modifier = Modifier.align(Alignment.CenterEnd).width(ProfileSettingsDrawerWidth).fillMaxHeight(),
            enter = slideInHorizontally { it },
            exit = slideOutHorizontally { it },
            content = profileSettingsDrawerPanelLambda(
                versionName = versionName,
                isCheckingUpdate = isCheckingAppUpdate,
                onDismiss = { showDrawer = false },
                onOpenProfileEdit = closeThen(onProfileEditClick),
                onChangePasswordClick = closeThen(onChangePasswordClick),
                onOpenUserAgreement = closeThen(onUserAgreementClick),
                onOpenPrivacyPolicy = closeThen(onPrivacyPolicyClick),
                onOpenScanner = closeThen(onScanClick),
                onOpenDailyGreeting = closeThen(onDailyGreetingClick),
                onOpenMyFootprints = closeThen(onFootprintsClick),
                onOpenClearCache = closeThen(onSettingsClick),
                onOpenAiChat = closeThen(onAiChatClick),
                onLogout = closeThen(onAccountSwitchClick),
                onCheckUpdate = onCheckUpdateClick
            )
        )
    }

    // 长按自己的评论：删除（举报入口按上下文决定是否出现）
    longPressed?.let { ctx ->
        CommentActionSheet(
            showDelete = ctx.showDelete,
            showReport = ctx.showReport,
            onDismiss = { longPressed = null },
            onDeleteClick = {
                longPressed = null
                viewModel.deleteComment(ctx.comment)
            },
            onReportClick = {
                longPressed = null
                reportingComment = ctx.comment
            }
        )
    }
    // Choosing report in the action sheet clears longPressed and hands the comment over here, so
    // only one sheet is shown at a time. Picking a reason closes this sheet before sending the
    // comment id and report type.
    reportingComment?.let { comment ->
        ReportReasonSheet(
            target = ReportReasonTarget.Comment,
            onDismiss = { reportingComment = null },
            onReasonSelected = { reportType ->
                reportingComment = null
                viewModel.reportComment(comment.id, reportType)
            }
        )
    }
}

/**
 * While a collection is selected, every field comes from the collectionFiltered* set; otherwise it
 * comes from the all-notes fields. For all notes, loading stays true until notesLoaded, unless
 * error is set, in which case the empty item shows instead of the spinner.
 */
@Composable
private fun NotesTab(
    state: ProfileUiState,
    viewModel: ProfileViewModel,
    gridState: androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState,
    onPostClick: (Post) -> Unit,
    onManageClick: () -> Unit
) {
    // 选中栏目时显示该栏目下的笔记，否则显示全部笔记
    val filtering = state.selectedCollectionId != null
    val notes = if (filtering) state.collectionFilteredNotes else state.notes
    val refreshing = if (filtering) state.collectionFilteredRefreshing else state.isRefreshing
    val loading = if (filtering) state.collectionFilteredLoading else !state.notesLoaded && state.error == null
    val loadingMore = if (filtering) state.collectionFilteredLoadingMore else state.isLoadingMore
    RefreshBox(refreshing, viewModel::refreshPosts) {
        LazyVerticalStaggeredGrid(
            columns = StaggeredGridCells.Fixed(2),
            modifier = Modifier.fillMaxSize(),
            state = gridState,
            contentPadding = PaddingValues(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalItemSpacing = 8.dp
        ) {
            // the row ends in 管理 (合集管理), the way to a first collection, so it stays when the list is empty
            item(span = StaggeredGridItemSpan.FullLine) {
                NotesGridCollectionTagsItem(
                    collections = state.collections,
                    selectedCollectionId = state.selectedCollectionId,
                    onManageClick = onManageClick,
                    // 再点一次已选中的栏目即取消筛选
                    onSelectCollection = { id -> viewModel.selectCollection(id.takeIf { it != state.selectedCollectionId }) }
                )
            }
            // NotesGridKey keys items by post id, so item state follows a post when the list
            // shifts. Lazy layouts reject duplicate keys, so two notes with the same id would
            // throw.
            items(
                count = notes.size,
                key = NotesGridKey({ _, post -> post.id }, notes),
                contentType = NotesGridContentType(notes)
            ) { index ->
                NotesGridItemContent(notes, index, onPostClick, notes, viewModel::loadMorePosts)
            }
            // Footer choice: with no notes, show the spinner while loading and the empty text
            // otherwise; with notes, show the spinner only while loading more. For example, a
            // selected collection that is still loading and has no notes shows gridLoadingMore.
            if (notes.isEmpty()) {
                // Here this is the LazyStaggeredGridItemScope, passed as the receiver argument the
                // lambda expects.
                item(span = StaggeredGridItemSpan.FullLine) {
                    (if (loading) ProfileScreenSlots.gridLoadingMore else ProfileScreenSlots.emptyNotes)
                        .invoke(this, currentComposer, 0)
                }
            } else if (loadingMore) {
                item(span = StaggeredGridItemSpan.FullLine) { ProfileScreenSlots.gridLoadingMore.invoke(this, currentComposer, 0) }
            }
        }
    }
}

/**
 * Comments are keyed by comment id. Clicks go to viewModel.onCommentClick rather than navigating;
 * the navigation comes later through commentNavPostId in ProfileScreen.
 */
@Composable
private fun CommentsTab(
    state: ProfileUiState,
    viewModel: ProfileViewModel,
    listState: androidx.compose.foundation.lazy.LazyListState,
    onLongPress: (Comment) -> Unit,
    onUserClick: (String) -> Unit
) {
    val comments = state.comments
    RefreshBox(state.commentsRefreshing, viewModel::refreshComments) {
        LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
            items(
                count = comments.size,
                key = MyCommentsItemKey({ _, comment -> comment.id }, comments),
                contentType = MyCommentsContentType(comments)
            ) { index ->
                MyCommentsItemContent(
                    state = state,
                    items = comments,
                    index = index,
                    commentDeletingId = state.deletingCommentId,
                    commentCheckingId = state.selectedCommentId,
                    onCommentLongPress = onLongPress,
                    onCommentClick = viewModel::onCommentClick,
                    onNavigateToUserProfile = { onUserClick(it.toString()) },
                    onLoadMore = viewModel::loadMoreComments
                )
            }
            // The empty text waits until the first load has finished. The spinner shows while
            // loading more, or during a first load while nothing is listed. Empty with neither
            // flag set shows no footer.
            if (comments.isEmpty() && state.commentsLoaded) {
                item { EmptyText("还没有发表评论") }
            } else if (state.commentsLoadingMore || (comments.isEmpty() && state.commentsLoading)) {
                item { ProfileScreenSlots.listLoadingMore.invoke(this, currentComposer, 0) }
            }
        }
    }
}

/**
 * Clicks go to onFavoritePostClick, and navigation arrives later through favoriteNavPostId. Each
 * favorite is given SingleLane, so it occupies one of the two columns.
 */
@Composable
private fun FavoritesTab(
    state: ProfileUiState,
    viewModel: ProfileViewModel,
    gridState: androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
) {
    val favorites = state.favorites
    RefreshBox(state.favoritesRefreshing, viewModel::refreshFavorites) {
        LazyVerticalStaggeredGrid(
            columns = StaggeredGridCells.Fixed(2),
            modifier = Modifier.fillMaxSize(),
            state = gridState,
            contentPadding = PaddingValues(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalItemSpacing = 8.dp
        ) {
            items(
                count = favorites.size,
                key = FavoritesGridItemKey({ _, post -> post.id }, favorites),
                contentType = FavoritesGridContentType(favorites),
                span = FavoritesGridItemSpan({ _, _ -> StaggeredGridItemSpan.SingleLane }, favorites)
            ) { index ->
                with(FavoritesGridItemContent(favorites, state, viewModel::loadMoreFavorites, viewModel::onFavoritePostClick)) {
                    // with makes the FavoritesGridItemContent instance the receiver, so Content
                    // resolves as its member and draws the item at index.
                    Content(index)
                }
            }
            if (favorites.isEmpty() && state.favoritesLoaded) {
                item(span = StaggeredGridItemSpan.FullLine) { ProfileScreenSlots.emptyFavorites.invoke(this, currentComposer, 0) }
            } else if (state.favoritesLoadingMore || (favorites.isEmpty() && state.favoritesLoading)) {
                item(span = StaggeredGridItemSpan.FullLine) { ProfileScreenSlots.gridLoadingMore.invoke(this, currentComposer, 0) }
            }
        }
    }
}

/**
 * A plain LazyVerticalGrid is used here, so items in a row share its height, unlike the staggered
 * grids of the other tabs.
 */
@Composable
private fun LikedTab(
    state: ProfileUiState,
    viewModel: ProfileViewModel,
    gridState: androidx.compose.foundation.lazy.grid.LazyGridState,
    onPostClick: (Post) -> Unit
) {
    val liked = state.likedPosts
    RefreshBox(state.likedRefreshing, viewModel::refreshLikedPosts) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.fillMaxSize(),
            state = gridState,
            contentPadding = PaddingValues(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The key lambda casts its item to Post before reading the id. Each item spans one of
            // the two columns.
            items(
                count = liked.size,
                key = LikedGridItemsKey({ _, post -> (post as Post).id }, liked),
                span = LikedGridItemsSpan({ _, _ -> GridItemSpan(1) }, liked),
                contentType = LikedGridItemsContentType(liked),
            ) { index -> LikedGridItemsContent(liked, onPostClick, state, viewModel::loadMoreLikedPosts)(this, index, currentComposer, 0) }
            // maxLineSpan is the full column count, 2 here, so footers take the whole row.
            if (liked.isEmpty() && state.likedDataLoaded) {
                item(span = { GridItemSpan(maxLineSpan) }) { EmptyText("还没有赞过的内容") }
            } else if (state.likedLoadingMore || (liked.isEmpty() && state.likedLoading)) {
                item(span = { GridItemSpan(maxLineSpan) }) { ProfileScreenSlots.pageLoading(currentComposer, 0) }
            }
        }
    }
}

/** 下拉刷新容器。 */
@Composable
private fun RefreshBox(refreshing: Boolean, onRefresh: () -> Unit, content: @Composable () -> Unit) {
    // The indicator is drawn after the content, so it sits on top, centered at the top edge. It
    // stays visible until the caller's refreshing flag turns false.
    val pullRefreshState = rememberPullRefreshState(refreshing = refreshing, onRefresh = onRefresh)
    Box(modifier = Modifier.fillMaxSize().pullRefresh(pullRefreshState)) {
        content()
        PullRefreshIndicator(
            refreshing = refreshing,
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter),
            contentColor = brandRed
        )
    }
}

/** 吸顶工具条：背景与标题透明度随 [collapseFraction] 变化 */
@Composable
private fun ProfilePinnedBar(
    title: String,
    collapseFraction: Float,
    onMenu: () -> Unit,
    onShare: () -> Unit
) {
    // The background alpha equals collapseFraction, so 0 is fully transparent over the header and
    // 1 is opaque surface. statusBarsPadding places the 48 dp row below the status bar.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface.copy(alpha = collapseFraction))
            .statusBarsPadding()
            .height(48.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ProfileOverlayIconButton(onClick = onMenu, icon = Icons.Default.Menu, contentDescription = "菜单", collapseFraction = collapseFraction)
        // graphicsLayer fades the title without changing layout, and weight(1f) pushes the share
        // button to the far end.
        Text(
            text = title,
            modifier = Modifier.weight(1f).graphicsLayer { alpha = collapseFraction },
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleMedium
        )
        ProfileOverlayIconButton(onClick = onShare, icon = Icons.Default.Share, contentDescription = "分享", collapseFraction = collapseFraction)
    }
}

/**
 * If the service lookup returns something other than a ClipboardManager, nothing is copied, but
 * the caller still shows its copied toast.
 */
private fun copyToClipboard(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    clipboard?.setPrimaryClip(ClipData.newPlainText("Vision ID", text))
}

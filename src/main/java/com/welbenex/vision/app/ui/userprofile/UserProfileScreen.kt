/*
 * Renders a profile page for any user, including the signed-in viewer. The page has a collapsing
 * header above a three-column grid of that user's notes, plus collection filter chips,
 * pull-to-refresh, a load-more spinner and a share sheet. UserProfileScreen reads
 * UserProfileUiState from the view model and the signed-in user from UserStore, and decides
 * whether the page is the viewer's own. It then passes everything down through
 * UserProfileNotesContent into UserProfileNotesGrid. User actions travel back up as callbacks that
 * call toggleFollow, selectCollection, loadMorePosts or refreshPosts on the view model.
 * Unfollowing goes through a confirmation dialog held in local remembered state, while following
 * happens at once.
 */
package com.welbenex.vision.app.ui.userprofile

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.data.model.Collection
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.share.UmengWeChatShare
import com.welbenex.vision.app.ui.postdetail.components.PostShareSheet
import com.welbenex.vision.app.ui.profile.components.CollapsingProfileHeader
import com.welbenex.vision.app.ui.profile.components.LightStatusBarIcons
import com.welbenex.vision.app.ui.profile.components.NotifyProfileContentAtTop
import com.welbenex.vision.app.ui.profile.components.ProfileFollowButton
import com.welbenex.vision.app.ui.profile.components.ProfileHeader
import com.welbenex.vision.app.ui.profile.components.ProfileOverlayIconButton
import com.welbenex.vision.app.ui.profile.components.rememberProfileHeaderCollapse
import com.welbenex.vision.app.ui.theme.brandRed

/**
 * Entry composable that connects view-model state to the UI. It recomposes whenever uiState or
 * UserStore.userFlow emits. Because userFlow is collected with an initial null, the page counts as
 * someone else's profile until the store emits. onNavigateToEditBio defaults to whatever
 * onNavigateToProfileEdit was given, so callers that pass only the latter get both actions going
 * to the same place.
 */
@Composable
fun UserProfileScreen(
    viewModel: UserProfileViewModel,
    onNavigateBack: () -> Unit,
    onSearchClick: () -> Unit = {},
    onPostClick: (Post) -> Unit,
    onNavigateToLogin: () -> Unit,
    onNavigateToFollowList: (userId: String, initialTab: Int) -> Unit = { _, _ -> },
    onNavigateToProfileEdit: () -> Unit = {},
    onNavigateToEditBio: () -> Unit = onNavigateToProfileEdit,
    modifier: Modifier = Modifier
) {
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val currentUser by UserStore.userFlow.collectAsState(initial = null)
    // Held with plain remember, not rememberSaveable, so an open unfollow dialog is lost if the
    // activity is recreated.
    var showUnfollowDialog by remember { mutableStateOf(false) }

    val user = uiState.user
    // Both users must be present. A null currentUser gives false even when user is also null, and
    // a null user viewed by a signed-in viewer gives false because a null id never equals a
    // non-null one.
    val isOwnProfile = currentUser != null && user?.id == currentUser?.id
    
    // Confirming hides the dialog first and then asks the view model to toggle, passing
    // onNavigateToLogin as the callback toggleFollow receives.
    if (showUnfollowDialog) {
        UserProfileUnfollowConfirmDialog(
            onConfirm = {
                showUnfollowDialog = false
                viewModel.toggleFollow(onNavigateToLogin)
            },
            onDismiss = { showUnfollowDialog = false }
        )
    }
    
    // On the viewer's own page the header shows the UserStore copy instead of uiState.user, so it
    // reflects whatever the store currently holds. Other profiles always use the fetched user.
    val displayUser = if (isOwnProfile) currentUser else user
    // The follow-list callbacks are null while uiState.user is missing. Otherwise they open that
    // user's id as a string, with initial tab 0 for following and 1 for followers. Copying the ID
    // likewise does nothing until a user has loaded, and shows a toast after writing to the
    // clipboard.
    UserProfileNotesContent(
        state = uiState,
        user = displayUser,
        following = uiState.isFollowing,
        followLoading = uiState.followLoading,
        isOwnProfile = isOwnProfile,
        onNavigateBack = onNavigateBack,
        onSearchClick = onSearchClick,
        onFollowClick = {
            if (uiState.isFollowing) {
                // Only unfollowing asks for confirmation; the dialog's onConfirm performs the
                // actual toggle.
                showUnfollowDialog = true
            } else {
                viewModel.toggleFollow(onNavigateToLogin)
            }
        },
        onCopyVisionId = {
            uiState.user?.let { copyToClipboard(context, it.id.toString()); Toast.makeText(context, "ID 已复制到剪贴板", Toast.LENGTH_SHORT).show() }
        },
        onFollowingClick = uiState.user?.id?.let { { onNavigateToFollowList(it.toString(), 0) } },
        onFollowersClick = uiState.user?.id?.let { { onNavigateToFollowList(it.toString(), 1) } },
        currentUserId = currentUser?.id,
        onSelectCollection = { viewModel.selectCollection(it) },
        onPostClick = onPostClick,
        onLoadMore = { viewModel.loadMorePosts() },
        onRefresh = { viewModel.refreshPosts() },
        onNavigateToProfileEdit = onNavigateToProfileEdit,
        onNavigateToEditBio = onNavigateToEditBio,
        modifier = modifier
    )
}

/** 用户主页笔记页：以网格展示 note 卡片（无瀑布流） */
@Composable
private fun UserProfileNotesContent(
    state: UserProfileUiState,
    user: User?,
    following: Boolean,
    followLoading: Boolean,
    isOwnProfile: Boolean,
    onNavigateBack: () -> Unit,
    onSearchClick: () -> Unit,
    onFollowClick: () -> Unit,
    onCopyVisionId: () -> Unit,
    onFollowingClick: (() -> Unit)?,
    onFollowersClick: (() -> Unit)?,
    currentUserId: Int?,
    onSelectCollection: (Int?) -> Unit,
    onPostClick: (Post) -> Unit,
    onLoadMore: () -> Unit,
    onRefresh: () -> Unit,
    onNavigateToProfileEdit: () -> Unit,
    onNavigateToEditBio: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Pure pass-through whose only addition is fillMaxSize on the caller's modifier.
    UserProfileNotesGrid(
        state = state,
        user = user,
        isFollowing = following,
        followLoading = followLoading,
        isOwnProfile = isOwnProfile,
        onNavigateBack = onNavigateBack,
        onSearchClick = onSearchClick,
        onFollowClick = onFollowClick,
        onCopyVisionId = onCopyVisionId,
        onFollowingClick = onFollowingClick,
        onFollowersClick = onFollowersClick,
        currentUserId = currentUserId,
        onSelectCollection = onSelectCollection,
        onPostClick = onPostClick,
        onLoadMore = onLoadMore,
        onRefresh = onRefresh,
        onNavigateToProfileEdit = onNavigateToProfileEdit,
        onNavigateToEditBio = onNavigateToEditBio,
        modifier = modifier.fillMaxSize()
    )
}

/**
 * Horizontally scrolling row with one filter chip per collection. Tapping the selected chip
 * reports null, which clears the filter, and tapping any other chip reports its id. At most one
 * chip therefore appears selected, the one whose id matches selectedCollectionId.
 */
@Composable
internal fun UserProfileCollectionTagsRow(
    collections: List<Collection>,
    selectedCollectionId: Int?,
    onSelectCollection: (Int?) -> Unit,
    modifier: Modifier = Modifier
) {
    // 横向滚动状态
    val horizontalScrollState = rememberScrollState()
    val density = LocalDensity.current
    
    // 计算选中标签的位置并滚动到该位置
    val selectedIndex = collections.indexOfFirst { it.id == selectedCollectionId }
    // Keyed on the list and the selection, so it reruns when either changes and scrolls toward the
    // selected chip. The offset is an estimate rather than a measured position: each chip is
    // counted as 128dp. For example, index 3 at density 2.0 gives 128 × 2 × 3 = 768px before
    // clamping.
    LaunchedEffect(collections, selectedCollectionId) {
        // Nothing scrolls when the filter is cleared, or when the selected id is absent from the
        // list and indexOfFirst returns -1.
        if (selectedCollectionId != null && selectedIndex >= 0) {
            // 估算每个标签的宽度（约 120dp + 间距 8dp）
            val estimatedTagWidth = with(density) { (120.dp + 8.dp).toPx() }
            val scrollPosition = (estimatedTagWidth * selectedIndex).toInt()
            // Clamping to the scroll state's current range means a chip near the end of the list
            // scrolls the row only as far as its end.
            horizontalScrollState.animateScrollTo(scrollPosition.coerceIn(0, horizontalScrollState.maxValue))
        }
    }
    
    // 横向滚动的收藏夹标签条
    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(horizontalScrollState)
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        collections.forEach { c ->
            val isSelected = c.id == selectedCollectionId
            FilterChip(
                selected = isSelected,
                onClick = {
                    if (isSelected) onSelectCollection(null) else onSelectCollection(c.id)
                },
                label = { Text(c.title) },
                shape = RoundedCornerShape(16.dp),
                colors = FilterChipDefaults.filterChipColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    labelColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    selectedContainerColor = brandRed,
                    selectedLabelColor = Color.White
                ),
                border = BorderStroke(
                    width = 1.dp,
                    color = if (isSelected) brandRed else MaterialTheme.colorScheme.outlineVariant
                )
            )
        }
    }
}

/**
 * Main layout: a Column with the collapsing header on top, then a weighted Box that shows a
 * loading, empty or grid view together with pull-to-refresh, and finally the share sheet.
 * headerCollapse.nestedScrollConnection sits on the Column, so scrolls starting in the grid pass
 * through it and collapse or expand the header.
 */
@Composable
private fun UserProfileNotesGrid(
    state: UserProfileUiState,
    user: User?,
    isFollowing: Boolean,
    followLoading: Boolean,
    isOwnProfile: Boolean,
    onNavigateBack: () -> Unit,
    onSearchClick: () -> Unit,
    onFollowClick: () -> Unit,
    onCopyVisionId: () -> Unit,
    onFollowingClick: (() -> Unit)?,
    onFollowersClick: (() -> Unit)?,
    currentUserId: Int?,
    onSelectCollection: (Int?) -> Unit,
    onPostClick: (Post) -> Unit,
    onLoadMore: () -> Unit,
    onRefresh: () -> Unit,
    onNavigateToProfileEdit: () -> Unit,
    onNavigateToEditBio: () -> Unit,
    modifier: Modifier = Modifier
) {
    val collections = state.collections
    val selectedCollectionId = state.selectedCollectionId
    // The pinned bar's share button sets this local flag and the sheet's onDismiss clears it.
    var showShareSheet by remember { mutableStateOf(false) }
    val context = LocalContext.current

    val headerCollapse = rememberProfileHeaderCollapse()
    val gridState = rememberLazyGridState()
    // derivedStateOf makes readers recompose only when the boolean flips, not on every scroll
    // offset change. It is true only when the first grid item sits exactly at its start.
    val isAtTop by remember {
        derivedStateOf {
            gridState.firstVisibleItemIndex == 0 && gridState.firstVisibleItemScrollOffset == 0
        }
    }
    // 初始加载或空列表时视为内容处于顶部
    val initialOnly = state.isLoading && state.notes.isEmpty() && !state.isRefreshing
    val emptyTab = !state.isLoading && !state.isRefreshing && state.notes.isEmpty() &&
        state.isDataLoaded && state.selectedCollectionId == null
    // The header is told the content is at the top in three cases: the first-load spinner is
    // shown, the full-page empty message is shown, or the grid is scrolled fully up. The first two
    // flags repeat the first two branch conditions of the Box below, where no grid exists to
    // report a position, so changing either condition means changing both places.
    NotifyProfileContentAtTop(initialOnly || emptyTab || isAtTop, headerCollapse.onContentAtTopChange)
    // Passes true once the header is more than 45% collapsed; for example, 0.5 passes true and 0.4
    // passes false.
    LightStatusBarIcons(headerCollapse.collapseFraction > 0.45f)

    val isRefreshing = state.isRefreshing
    // refreshing comes from state, so the indicator stays up until the view model clears
    // isRefreshing after onRefresh runs.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = isRefreshing,
        onRefresh = onRefresh
    )
    
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .nestedScroll(headerCollapse.nestedScrollConnection),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Without a loaded user neither the header nor the pinned bar is drawn, and the weighted
        // Box takes the whole Column.
        if (user != null) {
            // Top actions are off in ProfileHeader; back, search and share come from the pinned
            // bar instead. isOwnProfile shows exactly one of the edit and follow buttons and makes
            // the avatar clickable only on the viewer's own page. The pinned title falls back to
            // user.name when the nickname is null or blank.
            CollapsingProfileHeader(
                collapse = headerCollapse,
                header = {
                    ProfileHeader(
                        user = user,
                        showTopActions = false,
                        showEditButton = isOwnProfile,
                        showFollowButton = !isOwnProfile,
                        isFollowing = isFollowing,
                        followLoading = followLoading,
                        onAvatarClick = if (isOwnProfile) onNavigateToProfileEdit else null,
                        onEditBio = onNavigateToEditBio,
                        onFollow = onFollowClick,
                        onEdit = onNavigateToProfileEdit,
                        onCopyVisionId = onCopyVisionId,
                        onFollowingClick = onFollowingClick,
                        onFollowersClick = onFollowersClick,
                    )
                },
                pinnedBar = {
                    val pinnedTitle = user.nickname?.takeIf { it.isNotBlank() } ?: user.name
                    UserProfilePinnedBar(
                        nickname = pinnedTitle,
                        collapseFraction = headerCollapse.collapseFraction,
                        onBack = onNavigateBack,
                        onSearch = onSearchClick,
                        onShare = { showShareSheet = true },
                    )
                },
            )
        }

        // weight(1f) gives this Box the height the header leaves over. pullRefresh is attached
        // here, so the pull gesture is read from the content area rather than the header.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .pullRefresh(pullRefreshState),
            contentAlignment = Alignment.TopStart
        ) {
            val grid = gridState
            // 初始加载时显示加载动画，不显示"暂无作品"
            if (state.isLoading && state.notes.isEmpty() && !isRefreshing) {
                // The first load with no notes shows a centered spinner, and this branch is
                // checked before the empty message so that message cannot appear during it.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(48.dp), color = brandRed)
                }
            } else if (!state.isLoading && !isRefreshing && state.notes.isEmpty() && state.isDataLoaded && state.selectedCollectionId == null) {
                // Used only for the unfiltered view once data has loaded. An empty filtered
                // collection falls through to the grid instead, which keeps the chips row
                // reachable and shows its own empty message under it.
                Box(
                    modifier = Modifier.fillMaxSize().padding(32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "暂无作品",
                        color = Color.Gray,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            } else {
                // Three fixed columns. The chips row, the collection-empty message and the
                // load-more spinner each span maxLineSpan, the whole row. Notes are keyed by id,
                // and lazy grids reject duplicate keys, so ids within state.notes must be
                // distinct. Each note cell gets the full list, its index, the state and
                // onLoadMore.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier.fillMaxSize(),
                    state = grid,
                    contentPadding = PaddingValues(4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // 收藏夹标签横向滚动容器
                    // 在gridContent中使用 GridItemSpan(maxLineSpan) 表示标签横跨整行
                    if (collections.isNotEmpty()) {
                        // As a full-width first item, the chips row scrolls away together with the
                        // notes instead of staying pinned.
                        item(span = { GridItemSpan(maxLineSpan) }) {
                            UserProfileCollectionTagsRow(
                                collections = collections,
                                selectedCollectionId = selectedCollectionId,
                                onSelectCollection = onSelectCollection,
                                modifier = Modifier.padding(horizontal = 12.dp)
                            )
                        }
                    }
                    
                    // 作品网格内容
                    itemsIndexed(state.notes, key = { _, item -> item.id }) { index, _ ->
                        UserProfileNotesItem(state.notes, index, onPostClick, state, onLoadMore)
                    }
                    
                    // Shown when a collection is selected and it has no notes; it sits below the
                    // chips row instead of replacing the grid.
                    if (state.notes.isEmpty() && state.selectedCollectionId != null) item(span = { GridItemSpan(maxLineSpan) }) {
                        Box(
                            modifier = Modifier.fillMaxWidth().padding(32.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = "该收藏夹暂无作品",
                                color = Color.Gray,
                                style = MaterialTheme.typography.bodyLarge
                            )
                        }
                    }
                    
                    // 底部加载更多指示器
                    if (state.isLoadingMore) {
                        // Appended after the last note while isLoadingMore is true.
                        item(span = { GridItemSpan(maxLineSpan) }) {
                            Box(
                                modifier = Modifier.fillMaxWidth().padding(16.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = brandRed)
                            }
                        }
                    }
                }
            }
            
            // 切换收藏夹时显示加载动画
            if (state.selectedCollectionId != null && (state.isLoading || isRefreshing)) {
                // An overlay drawn over the grid while a selected collection loads or refreshes,
                // so the previous content stays underneath rather than being replaced. During a
                // refresh both this spinner and the pull indicator are visible.
                Box(
                    modifier = Modifier
                        .fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(48.dp), color = brandRed)
                }
            }
            
            // 下拉刷新指示器
            PullRefreshIndicator(
                refreshing = isRefreshing,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter),
                contentColor = brandRed
            )
        }

        // Shown only with a loaded user, since every share target uses it. WeChat targets need an
        // Activity: LocalContext is cast with as?, and a toast is shown instead when the cast
        // yields null.
        if (user != null && showShareSheet) {
            PostShareSheet(
                onDismiss = { showShareSheet = false },
                onWeChatSession = {
                    val act = context as? Activity
                    if (act == null) {
                        Toast.makeText(context, "无法获取分享界面（Activity）", Toast.LENGTH_SHORT).show()
                    } else {
                        UmengWeChatShare.shareProfileToWeChat(act, user, currentUserId)
                    }
                },
                onWeChatTimeline = {
                    val act = context as? Activity
                    if (act == null) {
                        Toast.makeText(context, "无法获取分享界面（Activity）", Toast.LENGTH_SHORT).show()
                    } else {
                        // Mirrors the session path. Like the copy-link action below, it also
                        // passes currentUserId, which is null for a signed-out viewer.
                        UmengWeChatShare.shareProfileToWeChatMoments(act, user, currentUserId)
                    }
                },
                onCopyLink = {
                    UmengWeChatShare.copyProfileShareLink(context, user.id, currentUserId)
                    Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
                },
            )
        }
    }
}

/** 吸顶工具条：背景与标题透明度随 [collapseFraction] 变化 */
@Composable
private fun UserProfilePinnedBar(
    nickname: String,
    collapseFraction: Float,
    onBack: () -> Unit,
    onSearch: () -> Unit,
    onShare: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The background alpha equals collapseFraction: transparent over the expanded header, fully
    // opaque surface when collapsed, and half transparent at 0.5.
    val surface = MaterialTheme.colorScheme.surface
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(surface.copy(alpha = collapseFraction))
            .statusBarsPadding()
            .height(48.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // All three buttons get the same collapseFraction as the bar, so they follow the header's
        // progress together with the background and title.
        ProfileOverlayIconButton(
            onClick = onBack,
            icon = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            collapseFraction = collapseFraction,
        )
        // The title fades in with the same fraction through graphicsLayer, takes the width left
        // between the buttons, and is cut to one ellipsized line.
        Text(
            text = nickname,
            modifier = Modifier
                .weight(1f)
                .graphicsLayer { alpha = collapseFraction },
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleMedium,
        )
        ProfileOverlayIconButton(
            onClick = onSearch,
            icon = Icons.Default.Search,
            contentDescription = "搜索",
            collapseFraction = collapseFraction,
        )
        ProfileOverlayIconButton(
            onClick = onShare,
            icon = Icons.Default.Share,
            contentDescription = "分享",
            collapseFraction = collapseFraction,
        )
    }
}

/** 取关确认弹窗 */
@Composable
fun UserProfileUnfollowConfirmDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Tapping outside or pressing back calls onDismiss, the same as the cancel button; only the
    // confirm button calls onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text("确定")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("取消")
            }
        },
        title = { Text("取消关注") },
        text = { Text("确定不再关注该用户吗？") }
    )
}

/** 用户主页底部固定关注按钮：复用 [ProfileFollowButton] */
@Composable
fun UserProfileStickyFollowButton(
    isFollowing: Boolean,
    followLoading: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Pure delegation that passes all four parameters unchanged.
    ProfileFollowButton(
        isFollowing = isFollowing,
        followLoading = followLoading,
        onClick = onClick,
        modifier = modifier
    )
}

/** 复制文本到剪贴板 */
private fun copyToClipboard(context: Context, text: String) {
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // Replaces the current primary clip. "Vision ID" is only the clip's label; the copied text is
    // the user id passed in as a string.
    cm.setPrimaryClip(ClipData.newPlainText("Vision ID", text))
}

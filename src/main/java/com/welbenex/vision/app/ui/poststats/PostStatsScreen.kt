/*
 * Renders the statistics page for one post: a tappable post header, a tab row with one tab per
 * metric, and below it the selected metric's summary cards and paged user list. All state comes
 * from the view model's uiState flow. The screen only forwards tab selection, refresh and
 * navigation back to the view model or to callbacks. Each metric's counts are taken from the
 * shared summary when it has arrived, and otherwise from the selected tab's own summary. The
 * full-screen spinner and error views appear only while there is nothing at all to show, so data
 * already loaded stays visible.
 */
package com.welbenex.vision.app.ui.poststats

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.model.PostStatsItem
import com.welbenex.vision.app.data.model.PostStatsMetric
import com.welbenex.vision.app.data.model.PostStatsMetricCounts
import com.welbenex.vision.app.data.model.PostStatsSummary
import com.welbenex.vision.app.ui.common.CachedAvatarImage
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.textSecondary
import com.welbenex.vision.app.util.RelativeTimeUtils

/**
 * Statistics screen for a post: post header, one tab per metric (with today's increment)
 * and the summary cards plus user list of the selected metric.
 */
@Composable
fun PostStatsScreen(
    postId: Int,
    viewModel: PostStatsViewModel,
    onNavigateBack: () -> Unit,
    onNavigateToUserProfile: (String) -> Unit = {},
    onNavigateToPostDetail: (postId: Int, postType: String) -> Unit = { _, _ -> },
    initialMetric: PostStatsMetric = PostStatsMetric.VIEWS,
    modifier: Modifier = Modifier,
) {
    // Collecting the flow as state makes every new uiState recompose the whole screen, including
    // the header, tabs and list.
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on postId and initialMetric, so init runs once on entry and again only when one of
    // those keys changes, not on every recomposition.
    LaunchedEffect(postId, initialMetric) {
        viewModel.init(postId, initialMetric)
    }

    val selected = uiState.selectedMetric
    // A metric with no entry in the tabs map yet falls back to an empty default tab state, so the
    // list renders as having no items instead of failing.
    val tabState = uiState.tabs[selected] ?: PostStatsTabState()
    val summary = uiState.summary
    // The shared summary wins when present. For example, with summary.likes = (today 3, week 10,
    // …) and LIKES selected, the cards show those numbers even if the tab's own summary differs.
    val metricCounts = summary?.let { countsOf(it, selected) } ?: tabState.summary

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "作品统计",
                        style = MaterialTheme.typography.titleMedium,
                        maxLines = 1,
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "返回",
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    titleContentColor = MaterialTheme.colorScheme.onSurface,
                    navigationIconContentColor = MaterialTheme.colorScheme.onSurface,
                ),
                windowInsets = WindowInsets(0.dp, 0.dp, 0.dp, 0.dp),
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            // The header and its divider are only drawn once the post itself has loaded, so the
            // tab row moves to the top while it is null.
            uiState.post?.let { p ->
                PostStatsHeader(post = p, onClick = { onNavigateToPostDetail(p.id, p.type) })
                HorizontalDivider(color = Color(0xFFF0F0F0))
            }

            // Tabs are emitted in PostStatsMetric.entries order, so a metric's ordinal is also its
            // tab index; the indicator looks up tabPositions by the same ordinal.
            TabRow(
                selectedTabIndex = selected.ordinal,
                modifier = Modifier.fillMaxWidth(),
                indicator = { tabPositions ->
                    TabRowDefaults.SecondaryIndicator(
                        modifier = Modifier.tabIndicatorOffset(tabPositions[selected.ordinal]),
                        color = brandRed,
                    )
                },
            ) {
                // Every tab reads its own metric's counts from the shared summary, not from the
                // selected tab's state, so increments show on unselected tabs too.
                PostStatsMetric.entries.forEach { metric ->
                    val counts = summary?.let { countsOf(it, metric) }
                    // Without a summary the increment counts as 0, which hides the suffix.
                    val incr = counts?.today ?: 0
                    Tab(
                        selected = selected == metric,
                        onClick = { viewModel.selectMetric(metric) },
                        text = {
                            val label = buildAnnotatedString {
                                append(metric.label)
                                // Only a positive increment is appended. With today = 5 the label
                                // becomes the metric label followed by a red "+5"; with 0 it is
                                // the plain label.
                                if (incr > 0) {
                                    append(" ")
                                    withStyle(SpanStyle(color = brandRed)) {
                                        append("+$incr")
                                    }
                                }
                            }
                            Text(
                                text = label,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                color = if (selected == metric) {
                                    brandRed
                                } else {
                                    Color.Black
                                },
                            )
                        },
                    )
                }
            }

            when {
                // The branches are checked in order. The blocking spinner needs the summary to be
                // loading while neither a summary nor any item of this tab exists; once either is
                // present, later loads fall through to the content branch.
                uiState.isSummaryLoading && uiState.summary == null && tabState.items.isEmpty() -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(48.dp),
                            color = brandRed,
                        )
                    }
                }
                // A summary error only takes over the screen under the same emptiness condition;
                // otherwise the content branch still renders.
                uiState.summaryError != null &&
                    uiState.summary == null &&
                    tabState.items.isEmpty() -> {
                    // The whole error area is the tap target for retrying, and the padding is
                    // applied after clickable so it lies inside that target.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .clickable { viewModel.refresh() }
                            .padding(32.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = uiState.summaryError ?: "加载失败，点击重试",
                            color = Color.Gray,
                        )
                    }
                }
                else -> {
                    // This runs even while the summary is still loading or failed, as long as the
                    // tab already has items or a summary arrived.
                    MetricTabContent(
                        summaryCounts = metricCounts,
                        tabState = tabState,
                        showsContent = selected == PostStatsMetric.COMMENTS,
                        emptyHint = "暂无${selected.label}数据",
                        onRetry = { viewModel.refresh() },
                        onLoadMore = { viewModel.loadMore() },
                        onUserClick = { onNavigateToUserProfile(it.toString()) },
                    )
                }
            }
        }
    }
}

/**
 * Shows the post's cover thumbnail, a short description and its publish time; tapping anywhere on
 * the row calls onClick.
 */
@Composable
private fun PostStatsHeader(
    post: Post,
    onClick: () -> Unit,
) {
    // The image source is chosen in order: the signed cover if non-blank, then the first media
    // item's signed URL if non-blank, then that item's raw URL. It is null when the post has no
    // media.
    val imageUrl = post.coverImageSigned?.takeIf { it.isNotBlank() }
        ?: post.media.firstOrNull()?.let { m ->
            m.urlSigned?.takeIf { it.isNotBlank() } ?: m.url
        }
    val desc = postHeaderDescription(post)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With no usable image both the thumbnail and its spacer are skipped, so the text column
        // starts at the left padding.
        if (!imageUrl.isNullOrBlank()) {
            AsyncImage(
                model = imageUrl,
                contentDescription = "作品封面",
                modifier = Modifier
                    .size(72.dp)
                    .clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop,
            )
            Spacer(Modifier.width(12.dp))
        }
        // Weight makes the text column take all width left after the thumbnail, so long
        // descriptions ellipsize instead of pushing the row wider.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = desc,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = "发布于 ${RelativeTimeUtils.formatRelative(post.publishTime)}",
                style = MaterialTheme.typography.bodySmall,
                color = textSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Picks the header text: the trimmed title if non-empty, otherwise the trimmed content, otherwise
 * a fixed fallback label.
 */
private fun postHeaderDescription(post: Post): String {
    val title = post.title?.trim().orEmpty()
    if (title.isNotEmpty()) return title
    val content = post.content?.trim().orEmpty()
    if (content.isNotEmpty()) {
        // Content of up to 80 characters is used as is. Longer content keeps its first 80
        // characters plus an ellipsis; for example, 100 characters become 81.
        return if (content.length <= 80) content else content.take(80) + "…"
    }
    return "作品"
}

/**
 * Draws one metric tab's body: pull-to-refresh around a list that starts with the summary cards
 * and then the users, with loading, empty and error rows decided from tabState flags.
 */
@Composable
private fun MetricTabContent(
    summaryCounts: PostStatsMetricCounts,
    tabState: PostStatsTabState,
    showsContent: Boolean,
    emptyHint: String,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit,
    onUserClick: (Int) -> Unit,
) {
    // The indicator's refreshing flag follows tabState.isRefreshing, and a completed pull calls
    // onRetry, which the screen wires to the view model's refresh.
    val pullState = rememberPullRefreshState(
        refreshing = tabState.isRefreshing,
        onRefresh = onRetry,
    )
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pullRefresh(pullState),
    ) {
        // The centered spinner replaces the list only for a first load with no items; when items
        // exist during loading, the list stays visible.
        if (tabState.isLoading && tabState.items.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(48.dp),
                    color = brandRed,
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = 16.dp),
            ) {
                // The summary cards are always the first list item, even when the user list is
                // empty.
                item { SummaryCards(summaryCounts) }
                // The empty hint waits for isDataLoaded, so an empty list that has not finished
                // loading shows only the cards, not a premature empty message.
                if (tabState.items.isEmpty() && tabState.isDataLoaded) {
                    item {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(32.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(text = emptyHint, color = Color.Gray)
                        }
                    }
                } else {
                    // Rows are keyed by item id so they keep identity across refreshes and
                    // appended pages. Compose requires these keys to be unique within the list.
                    itemsIndexed(
                        items = tabState.items,
                        key = { _, item -> item.id },
                    ) { _, item ->
                        StatsItemRow(
                            item = item,
                            showContent = showsContent,
                            onUserClick = onUserClick,
                        )
                    }
                }
                // The footer spinner needs both flags, so it is hidden once hasMore is false even
                // if isLoadingMore is still set.
                if (tabState.isLoadingMore && tabState.hasMore) {
                    item {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(24.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(32.dp),
                                color = brandRed,
                            )
                        }
                    }
                }
                // The inline error only appears below existing items; tapping it calls onRetry.
                if (tabState.error != null && tabState.items.isNotEmpty()) {
                    item {
                        Text(
                            text = tabState.error,
                            color = Color.Gray,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp)
                                .clickable { onRetry() },
                        )
                    }
                }
            }
        }

        // Declared after the content inside the same Box, so it is drawn on top of the list at the
        // top center.
        PullRefreshIndicator(
            refreshing = tabState.isRefreshing,
            state = pullState,
            modifier = Modifier.align(Alignment.TopCenter),
            contentColor = brandRed,
        )
    }
}

/**
 * Lays out the today, week, month and all-time counts as four equal-width cards.
 */
@Composable
private fun SummaryCards(counts: PostStatsMetricCounts) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each card gets weight 1, so the four split the row evenly after the 8dp gaps.
        SummaryCard("今日", counts.today, Modifier.weight(1f))
        SummaryCard("本周", counts.week, Modifier.weight(1f))
        SummaryCard("本月", counts.month, Modifier.weight(1f))
        SummaryCard("全部", counts.all, Modifier.weight(1f))
    }
}

/**
 * A single rounded gray tile with the number in bold above its smaller label.
 */
@Composable
private fun SummaryCard(
    title: String,
    value: Int,
    modifier: Modifier = Modifier,
) {
    // Clip comes before background so the gray fill follows the rounded corners; padding comes
    // last so it only insets the text.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFFF5F5F5))
            .padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = value.toString(),
            style = MaterialTheme.typography.titleMedium.copy(
                fontWeight = FontWeight.Bold,
            ),
            color = MaterialTheme.colorScheme.onSurface,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = title,
            style = MaterialTheme.typography.bodySmall,
            color = Color.Gray,
            fontSize = 12.sp,
        )
    }
}

/**
 * One user entry in a metric list: avatar or placeholder, display name, an optional text body and
 * a relative time. The row is tappable only when a user exists.
 */
@Composable
internal fun StatsItemRow(
    item: PostStatsItem,
    showContent: Boolean,
    onUserClick: (Int) -> Unit,
) {
    val user = item.user
    // The name is resolved in order: a missing user gives the deleted-account label, then a
    // non-blank nickname, then a non-blank name, then a generic label.
    val name = when {
        user == null -> "已注销用户"
        !user.nickname.isNullOrBlank() -> user.nickname
        user.name.isNotBlank() -> user.name
        else -> "用户"
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = user != null) {
                user?.id?.let(onUserClick)
            }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (user != null) {
            // The first argument is the raw avatar. The second prefers the signed avatar, then the
            // raw one, then an empty string.
            CachedAvatarImage(
                user.avatar,
                user.avatarSigned ?: user.avatar ?: "",
                Modifier
                    .size(44.dp)
                    .clip(CircleShape),
                44.dp,
                contentDescription = name,
            )
        } else {
            // The placeholder keeps the same 44dp circle so names stay aligned with rows that have
            // avatars.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(Color(0xFFE0E0E0)),
            )
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = name,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            val body = item.content
            // The body is shown only when the caller asks for it and the item actually has
            // non-blank text; otherwise the name is the column's only line.
            if (showContent && !body.isNullOrBlank()) {
                Spacer(Modifier.height(2.dp))
                Text(
                    text = body,
                    style = MaterialTheme.typography.bodyMedium,
                    color = Color.Gray,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Spacer(Modifier.width(8.dp))
        // The time sits at the row's end after an 8dp gap, outside the weighted column, so it is
        // never ellipsized by long names.
        Text(
            text = RelativeTimeUtils.formatRelative(item.createdAt).toString(),
            style = MaterialTheme.typography.bodySmall,
            color = Color.Gray,
        )
    }
}

/**
 * Maps a metric to its counts in the summary. The when is exhaustive over the enum, so adding a
 * metric fails to compile until it gets a branch here.
 */
private fun countsOf(
    summary: PostStatsSummary,
    metric: PostStatsMetric,
): PostStatsMetricCounts = when (metric) {
    PostStatsMetric.VIEWS -> summary.views
    PostStatsMetric.LIKES -> summary.likes
    PostStatsMetric.FAVORITES -> summary.favorites
    PostStatsMetric.COMMENTS -> summary.comments
}

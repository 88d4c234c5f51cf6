/*
 * Shows the signed-in user's submitted shopping applications as a pull-to-refresh, paged list.
 * Every piece of data comes from the view model's `uiState` flow. User actions go back through
 * view-model calls: `refresh`, `loadMore`, `deleteApplication`, `clearError` and `clearMessage`.
 * The screen holds one piece of local state, the id waiting for delete confirmation, which sits
 * between a row's delete button and the confirm dialog. Each row picks one of two layouts from its
 * audit status, and `AuditStatusLabel` renders that status as coloured text.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.welbenex.vision.app.data.model.ShoppingApplicationResponse
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.textSecondary

/**
 * Entry composable. `onProductClick` is handed to `ProductClickAction` together with the tapped
 * item, and `onMyOrdersClick` goes to the top-bar actions slot.
 */
@Composable
fun MyShoppingApplicationsScreen(
    viewModel: MyShoppingApplicationsViewModel,
    onBack: () -> Unit,
    onProductClick: (seedProductId: Int) -> Unit,
    onMyOrdersClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Collecting the flow as state makes the whole screen recompose on every new `uiState`
    // emission.
    val uiState by viewModel.uiState.collectAsState()
    // Remembered so the same snackbar queue survives recompositions.
    val snackbarHostState = remember { SnackbarHostState() }
    // A non-null value means the confirm dialog is open for that application id. Only a row's
    // delete button sets it, and dismiss, cancel or confirm clear it.
    var pendingDeleteId by remember { mutableStateOf<Int?>(null) }

    // The effect is keyed on the message text, so it restarts whenever the text changes.
    // `showSnackbar` suspends until the snackbar goes away, and only then is the error cleared.
    // Clearing back to null lets an identical error show again later, because null to text is a
    // key change.
    LaunchedEffect(uiState.errorMessage) {
        uiState.errorMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }
    // Same pattern as the error effect, but for informational messages, which are cleared through
    // `clearMessage`.
    LaunchedEffect(uiState.message) {
        uiState.message?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearMessage()
        }
    }

    if (pendingDeleteId != null) {
        // The confirm handler copies `pendingDeleteId` into a local before clearing it. That way
        // the dialog closes and the delete still receives the captured id.
        AlertDialog(
            onDismissRequest = { pendingDeleteId = null },
            confirmButton = {
                TextButton(onClick = {
                    val id = pendingDeleteId
                    pendingDeleteId = null
                    if (id != null) viewModel.deleteApplication(id)
                }) {
                    Text("确定")
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingDeleteId = null }) { Text("取消") }
            },
            title = { Text("删除") },
            text = { Text("确定删除这条记录吗？") }
        )
    }

    // The `inner` padding from the Scaffold is applied to the content box below, so the list is
    // not drawn under the top bar.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text("我的提交") },
                navigationIcon = { topBarNavigationIcon(onBack) },
                actions = { topBarActions(onMyOrdersClick) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { inner ->
        val pullRefreshState = rememberPullRefreshState(
            refreshing = uiState.refreshing,
            onRefresh = { viewModel.refresh() }
        )
        // `pullRefresh` is attached to the outer box, so the pull gesture works in all three
        // content states, including the empty and loading ones.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner)
                .pullRefresh(pullRefreshState)
        ) {
            // The branches are checked in order. An empty list that is refreshing shows a large
            // spinner. An empty list that is idle shows a tap-to-reload message. Any non-empty
            // list is shown even during a refresh, and then only the pull indicator signals
            // loading.
            when {
                uiState.refreshing && uiState.list.isEmpty() -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(modifier = Modifier.size(48.dp), color = brandRed)
                    }
                }
                // The whole padded box is clickable, so tapping anywhere in the empty state calls
                // `refresh` again.
                uiState.list.isEmpty() && !uiState.refreshing -> {
                    Box(
                        Modifier
                            .fillMaxSize()
                            .padding(32.dp)
                            .clickable { viewModel.refresh() },
                        contentAlignment = Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text("暂无提交记录", color = Color.Gray, style = MaterialTheme.typography.bodyLarge)
                            Text("点击重新加载", color = brandRed, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(vertical = 8.dp)
                    ) {
                        // `item.id` is the key, so rows keep their identity when the list changes.
                        // Ids must be unique, because LazyColumn rejects duplicate keys.
                        itemsIndexed(uiState.list, key = { _, item -> item.id }) { index, item ->
                            ShoppingApplicationRow(
                                response = item,
                                deleting = uiState.deletingId != null,
                                onClick = ProductClickAction(item, onProductClick),
                                onDelete = { pendingDeleteId = item.id }
                            )
                            // Dividers go only between rows. For three items, dividers follow
                            // index 0 and index 1, and none follows the last row.
                            if (index < uiState.list.size - 1) {
                                VisionDivider(startIndent = 16.dp)
                            }
                            // Paging starts when the last row is composed, the server reports
                            // more, and more than five items are loaded. For example, a list of
                            // exactly five never calls `loadMore` from here.
                            if (index == uiState.list.size - 1 && uiState.hasMore && uiState.list.size > 5) {
                                // Keyed on list size, so `loadMore` runs once per size. After a
                                // page is appended, the new last row triggers it again at the new
                                // size.
                                LaunchedEffect(uiState.list.size) {
                                    viewModel.loadMore()
                                }
                            }
                        }
                        // A footer spinner is appended after the items while the next page is
                        // loading.
                        if (uiState.loadMoreLoading) {
                            item {
                                Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                                    CircularProgressIndicator(modifier = Modifier.size(24.dp), color = brandRed, strokeWidth = 2.dp)
                                }
                            }
                        }
                    }
                }
            }
            // Declared last in the Box, so it draws above the list or the placeholder, centred at
            // the top.
            PullRefreshIndicator(
                refreshing = uiState.refreshing,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter),
                contentColor = brandRed
            )
        }
    }
}

/**
 * Renders one application. A row whose status matches `AUDIT_LISTED` and that has a `seedProduct`
 * shows the product image and title and can be tapped. Every other row shows its status, the
 * trimmed original text and optional reasons. A row with the `AUDIT_INVALID` status also gets a
 * delete control at the end.
 */
@Composable
private fun ShoppingApplicationRow(
    response: ShoppingApplicationResponse,
    deleting: Boolean,
    onClick: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier
) {
    val isOnShelf = response.auditStatus == ShoppingApplicationResponse.AUDIT_LISTED
    val isRejected = response.auditStatus == ShoppingApplicationResponse.AUDIT_INVALID
    val seedProduct = response.seedProduct
    val context = LocalContext.current

    // The clickable modifier is added only for the product layout; other rows get a plain Modifier
    // and do not react to taps. Padding comes after clickable, so the tap area includes the
    // padding.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(
                if (isOnShelf && seedProduct != null) Modifier.clickable(onClick = onClick) else Modifier
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (isOnShelf && seedProduct != null) {
            // Prefers `picSigned` and falls back to `pic` when it is null.
            val picUrl = seedProduct.picSigned ?: seedProduct.pic
            AsyncImage(
                model = ImageRequest.Builder(context).data(picUrl).crossfade(true).build(),
                contentDescription = seedProduct.title,
                modifier = Modifier
                    .size(72.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.width(12.dp))
            // `weight(1f)` gives the text column the remaining width, so the trailing delete
            // control keeps its own size.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = seedProduct.title,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                Spacer(Modifier.height(6.dp))
                AuditStatusLabel(response.auditStatus)
            }
        } else {
            Column(modifier = Modifier.weight(1f)) {
                AuditStatusLabel(response.auditStatus)
                Spacer(Modifier.height(6.dp))
                Text(
                    text = response.originalContent.trim(),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                // A null reason becomes an empty string, so both null and blank reasons hide this
                // line.
                if ((response.recommendReason ?: "").trim().isNotEmpty()) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = (response.recommendReason ?: "").trim(),
                        style = MaterialTheme.typography.bodySmall,
                        color = textSecondary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                // The rejection reason appears only on rejected rows, and only when it is
                // non-blank after trimming.
                if (isRejected && (response.rejectReason ?: "").trim().isNotEmpty()) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = "失效原因：${(response.rejectReason ?: "").trim()}",
                        style = MaterialTheme.typography.bodySmall,
                        color = textSecondary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }
            }
        }
        // Checked after both layout branches, so the delete control sits at the row's end in
        // whichever layout was chosen.
        if (isRejected) {
            Spacer(Modifier.width(8.dp))
            if (deleting) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), color = brandRed, strokeWidth = 2.dp)
            } else {
                TextButton(onClick = onDelete) {
                    Text("删除", style = MaterialTheme.typography.labelMedium, color = brandRed)
                }
            }
        }
    }
}

@Composable
private fun AuditStatusLabel(status: Int?, modifier: Modifier = Modifier) {
    // Status 2 gets `brandRed` and status 3 gets `textSecondary`. Any other value, null included,
    // falls through to the in-review text in a fixed ARGB colour.
    val (text, color) = when (status) {
        2 -> "已上架/点击查看" to brandRed
        3 -> "已失效" to textSecondary
        else -> "审核中" to Color(0xFFFF9800)
    }
    Text(text = text, style = MaterialTheme.typography.labelMedium, color = color, modifier = modifier)
}

/**
 * Forwards `onBack` unchanged to `BackIconContent` for the top bar's navigation slot.
 */
@Composable
private fun topBarNavigationIcon(onBack: () -> Unit) {
    BackIconContent(onBack)
}

/**
 * Declared as a RowScope extension so it can be called inside the TopAppBar `actions` lambda,
 * which runs in RowScope.
 */
@Composable
private fun RowScope.topBarActions(onMyOrdersClick: () -> Unit) {
    MyOrdersButtonContent(onMyOrdersClick)
}

// 行间分隔线，左侧缩进 startIndent
@Composable
private fun VisionDivider(startIndent: Dp) {
    // Alpha 0.5f draws the outlineVariant colour at half opacity.
    HorizontalDivider(
        modifier = Modifier.padding(start = startIndent),
        color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
    )
}

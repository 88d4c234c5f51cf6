/*
 * Renders the user's seed orders in two tabs, driven by MySeedOrdersViewModel's state flow. The
 * screen collects uiState, draws the selected tab's list, and sends tab clicks, reloads and error
 * acknowledgements back to the view model. Each tab's refreshing flag and list size choose one of
 * three bodies: a full-screen spinner, a tap-to-reload empty message, or a lazy list with an
 * optional footer spinner. SeedOrderRow draws a single order and maps its points status to a label
 * and a colour.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.data.model.SeedOrderResponse
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.textSecondary

/**
 * 我的订单：按角色分两个 Tab（我购买的 / 我种草的），各自分页。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MySeedOrdersScreen(
    viewModel: MySeedOrdersViewModel,
    onBack: () -> Unit,
    onPointsWallet: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The State object itself is kept as well as its value so it can be handed to the per-item
    // builder below, letting items read the latest state rather than this snapshot.
    val stateDelegate = viewModel.uiState.collectAsState()
    val state = stateDelegate.value
    // remember keeps one host across recompositions; without it each recomposition would drop any
    // snackbar being shown.
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on the message, so the effect restarts only when it changes; a new message arriving
    // mid-display cancels the current snackbar and shows the new one.
    LaunchedEffect(state.errorMessage) {
        state.errorMessage?.let {
            snackbarHostState.showSnackbar(it)
            // showSnackbar suspends until the snackbar is dismissed, so the error is cleared only
            // afterwards. Resetting it to null lets an identical later message change the key
            // again and be shown.
            viewModel.clearError()
        }
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = MySeedOrdersScreenSlots.titleText,
                navigationIcon = {
                    IconButton(onClick = onBack, content = MySeedOrdersScreenSlots.backIcon)
                },
                actions = {
                    TextButton(onClick = onPointsWallet, content = MySeedOrdersScreenSlots.pointsWalletButtonText)
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { inner ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner),
        ) {
            // selectedTab serves both as the TabRow index and in comparisons with the tab
            // constants, so each constant must equal its Tab's position here: buyer first, seed
            // second.
            TabRow(selectedTabIndex = state.selectedTab) {
                Tab(
                    selected = state.selectedTab == SEED_ORDERS_TAB_BUYER,
                    onClick = { viewModel.selectTab(SEED_ORDERS_TAB_BUYER) },
                    text = { Text("我购买的") },
                )
                Tab(
                    selected = state.selectedTab == SEED_ORDERS_TAB_SEED,
                    onClick = { viewModel.selectTab(SEED_ORDERS_TAB_SEED) },
                    text = { Text("我种草的") },
                )
            }
            val tab = state.currentTab
            // Branch order matters. An empty list that is still refreshing shows a spinner rather
            // than the reload prompt. A refresh over a non-empty list keeps the list visible with
            // no spinner.
            when {
                tab.refreshing && tab.list.isEmpty() -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = brandRed)
                    }
                }
                // The whole box is the click target, so a tap anywhere on the empty area calls
                // refresh for the current tab.
                tab.list.isEmpty() -> {
                    // 空列表可点击重新加载
                    Box(
                        Modifier
                            .fillMaxSize()
                            .clickable { viewModel.refresh() },
                        contentAlignment = Alignment.Center,
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text("暂无订单", color = Color.Gray, style = MaterialTheme.typography.bodyLarge)
                            Text("点击重新加载", color = brandRed, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
                else -> {
                    val orders = tab.list
                    // Orders are captured once here, so the count, keys, content types and items
                    // all read the same list.
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        // Keys come from order.id, so rows keep their state when the list shifts;
                        // two orders with the same id would give duplicate keys, which LazyColumn
                        // rejects.
                        items(
                            count = orders.size,
                            key = SeedOrdersIndexedKey({ _, order -> order.id }, orders),
                            contentType = SeedOrdersIndexedContentType(orders),
                        ) { index ->
                            SeedOrdersIndexedItem(orders, tab, viewModel, stateDelegate)(this, index)
                        }
                        // The footer spinner is an extra item after the last order and appears
                        // only while a further page is loading.
                        if (tab.loadMoreLoading) {
                            item(content = MySeedOrdersScreenSlots.loadingMoreItem)
                        }
                    }
                }
            }
        }
    }
}

/**
 * 订单行：外部订单号、平台、积分与积分状态。
 * showCancelAction 为 true（种草 Tab）时，已作废的订单另显示作废原因。
 */
@Composable
internal fun SeedOrderRow(order: SeedOrderResponse, showCancelAction: Boolean) {
    // Any status other than the three named constants, including null or unknown values, falls
    // through to the orange pending label.
    val (statusText, statusColor) = when (order.pointsStatus) {
        SeedOrderResponse.POINTS_SETTLED -> "已结算" to Color(0xFF1677FF)
        SeedOrderResponse.POINTS_DISTRIBUTED -> "已发放" to brandRed
        SeedOrderResponse.POINTS_VOIDED -> "已作废" to textSecondary
        else -> "待结算" to Color(0xFFFF9800)
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Tag, order number and status share one row; the order number's weight(1f) takes the
        // spare width and pushes the status label to the right edge.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            PlatformTag(order.platformSource)
            Text(
                "订单号：${order.outTradeNo}",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(statusText, color = statusColor, style = MaterialTheme.typography.labelMedium)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The server-provided displayPoints is preferred; only when it is null are the raw
            // points formatted locally.
            Text(
                "积分 ${order.displayPoints ?: formatSeedPoints(order.points)}",
                color = brandRed,
                style = MaterialTheme.typography.bodySmall,
            )
            order.createdAt?.let {
                // take(10) keeps at most the first ten characters of the timestamp; a shorter
                // string is shown whole, and a null createdAt shows nothing.
                Text(it.take(10), color = textSecondary, style = MaterialTheme.typography.bodySmall)
            }
        }
        // Trimming first means a reason made only of whitespace counts as empty and is hidden.
        val voidReason = order.voidReason?.trim().orEmpty()
        // All three conditions must hold: the seed tab flag, a voided status, and a non-blank
        // reason.
        if (showCancelAction && order.pointsStatus == SeedOrderResponse.POINTS_VOIDED && voidReason.isNotEmpty()) {
            Text("作废原因：$voidReason", color = textSecondary, style = MaterialTheme.typography.bodySmall)
        }
    }
}

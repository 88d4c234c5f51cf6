// PointsWalletScreen 放在这里而不是 PointsWalletScreen.kt：编译器按文件名生成 ComposableSingletons 类，
// 会与已有的 ComposableSingletons.PointsWalletScreenKt 重名。
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welbenex.vision.app.data.model.SeedPointsWalletLogResponse
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.textSecondary

/**
 * 积分钱包：余额卡（可划转至商城）与分页的动账记录。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PointsWalletScreen(
    viewModel: PointsWalletViewModel,
    onBack: () -> Unit,
    onShakeLotto: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The State object is passed to the balance item and the log items so they read live state,
    // not this snapshot.
    val stateDelegate = viewModel.uiState.collectAsState()
    val state = stateDelegate.value
    val snackbarHostState = remember { SnackbarHostState() }
    // One shared holder of ready-made slot lambdas for the title, labels, header, empty text and
    // spinner, reused on every recomposition.
    val singletons = ComposableSingletons.PointsWalletScreenKt

    // Error messages and transfer success messages use separate effects, so each one clears only
    // its own field after its snackbar is dismissed.
    LaunchedEffect(state.errorMessage) {
        state.errorMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }
    LaunchedEffect(state.transferSuccessMessage) {
        state.transferSuccessMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearTransferSuccessMessage()
        }
    }

    // The dialog exists only while showTransferDialog is true; every way of closing it goes
    // through closeTransferDialog.
    if (state.showTransferDialog) {
        // Recomputed on every recomposition from the current input; a null result hides the
        // estimated-credit line rather than showing a placeholder.
        val credit = viewModel.estimatedCredit()
        AlertDialog(
            onDismissRequest = { viewModel.closeTransferDialog() },
            title = singletons.transferToMall,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // While a transfer is in flight, the field, the confirm button and cancel are
                    // all disabled, so the amount cannot change mid-request.
                    OutlinedTextField(
                        value = state.transferAmount,
                        onValueChange = viewModel::updateTransferAmount,
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = singletons.transferHint,
                        singleLine = true,
                        enabled = !state.transferring,
                        isError = state.transferErrorMessage != null,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    )
                    // Shows the available balance and the fee percentage, so the user can relate
                    // the amount they typed to the estimated credit below.
                    Text(
                        "可用 ${formatSeedPoints(state.balance)}，手续费 ${state.pointsTransferFee}%",
                        color = textSecondary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    if (credit != null) {
                        Text("预计到账 ${formatSeedPoints(credit)}", style = MaterialTheme.typography.bodySmall)
                    }
                    state.transferErrorMessage?.let {
                        Text(it, color = brandRed, style = MaterialTheme.typography.bodySmall)
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { viewModel.submitTransfer() }, enabled = !state.transferring) {
                    // The confirm button's content depends on the transferring flag.
                    TransferButtonContent(state.transferring)
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { viewModel.closeTransferDialog() },
                    enabled = !state.transferring,
                    content = singletons.cancelLabel,
                )
            },
        )
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = singletons.walletTitle,
                navigationIcon = { IconButton(onClick = onBack, content = singletons.backIcon) },
                actions = { TextButton(onClick = onShakeLotto, content = singletons.shakeLabel) },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { inner ->
        val logs = state.logs
        // The list order is fixed: balance card, records header, an optional empty note, the log
        // rows, then an optional spinner.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner),
        ) {
            // The balance card is always the first item, so it scrolls away with the records.
            item { PointsWalletBalanceItem(viewModel, stateDelegate) }
            item(content = singletons.recordsHeader)
            // The empty note is suppressed during a refresh, so it does not flash before the first
            // page arrives.
            if (logs.isEmpty() && !state.refreshing) {
                item(content = singletons.emptyRecords)
            }
            // Each log row is keyed by its id, cast to the log type inside the key lambda; content
            // type and row content are built from the same logs list.
            items(
                count = logs.size,
                key = PointsWalletItemKey({ _, log -> (log as SeedPointsWalletLogResponse).id }, logs),
                contentType = PointsWalletItemContentType(logs),
                itemContent = PointsWalletItemContent(logs, viewModel, stateDelegate).content,
            )
            // One footer spinner covers both a full refresh and loading the next page.
            if (state.refreshing || state.loadMoreLoading) {
                item(content = singletons.loadingIndicator)
            }
        }
    }
}

/**
 * 余额卡：当前积分余额与「划转至商城」按钮。
 */
@Composable
internal fun WalletBalanceCard(balance: Double, onTransferClick: () -> Unit) {
    // Modifier order shapes the card. The outer 16dp padding is margin, then clip and background
    // paint the rounded red card, and the final 20dp padding insets the content inside it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(brandRed)
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("积分余额", color = Color.White.copy(alpha = 0.85f), fontSize = 14.sp)
        Text(formatSeedPoints(balance), color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Bold)
        Button(
            onClick = onTransferClick,
            colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = brandRed),
            shape = RoundedCornerShape(20.dp),
        ) {
            Text("划转至商城")
        }
    }
}

/**
 * 动账记录行：标题、备注、时间，右侧为变动积分（收入红色带 +）与变动后余额。
 */
@Composable
internal fun WalletLogRow(log: SeedPointsWalletLogResponse) {
    // Only a leading minus after trimming marks an outflow, so "+5", "5" and an empty string all
    // count as income.
    val income = !log.change.trim().startsWith("-")
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(log.title, style = MaterialTheme.typography.bodyMedium)
            log.remark?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = textSecondary, style = MaterialTheme.typography.bodySmall)
            }
            log.createdAt?.let {
                Text(it.take(10), color = textSecondary, style = MaterialTheme.typography.bodySmall)
            }
        }
        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Both sign prefixes are stripped before formatting and the sign is added back below:
            // " -12.5 " becomes "12.5", then "-12.5"; "+3" becomes "3", then "+3".
            val amount = formatSeedPoints(log.change.trim().removePrefix("-").removePrefix("+"))
            // Income is drawn in brand red, outflow in the theme's normal text colour.
            Text(
                if (income) "+$amount" else "-$amount",
                color = if (income) brandRed else MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
            )
            // The post-change balance line appears only when the log carries a balance.
            log.balance?.let {
                Text("余额 ${formatSeedPoints(it)}", color = textSecondary, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

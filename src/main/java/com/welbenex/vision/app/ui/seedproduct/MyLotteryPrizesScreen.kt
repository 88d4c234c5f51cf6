/*
 * Shows the user's prize records from MyLotteryPrizesViewModel as a paged list, with an address
 * dialog layered over it. Everything is driven by one uiState. Error and success messages go to a
 * snackbar and are then cleared through the view model. addressDialogRecordId opens the dialog,
 * and hasMore together with the last composed row requests the next page. MyPrizeRow draws one
 * record, and MyLotteryPrizesClickAction opens the dialog for a given record.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.welbenex.vision.app.data.model.LotteryPrizeType
import com.welbenex.vision.app.data.model.LotteryRecord
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.textSecondary

/**
 * 我的奖品：中奖记录分页列表；可改地址的实物奖品可填写收货地址。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyLotteryPrizesScreen(
    viewModel: MyLotteryPrizesViewModel,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val state by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // showSnackbar suspends until the snackbar is gone, so the error is cleared only after it has
    // been shown. Because clearing returns the key to null, the same message can be shown again
    // later.
    LaunchedEffect(state.errorMessage) {
        state.errorMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }
    LaunchedEffect(state.successMessage) {
        state.successMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearSuccessMessage()
        }
    }

    // The dialog is visible only while a record id is set, independent of the list below.
    if (state.addressDialogRecordId != null) {
        AlertDialog(
            onDismissRequest = { viewModel.closeAddressDialog() },
            title = addressDialogTitle,
            text = {
                OutlinedTextField(
                    value = state.addressDraft,
                    onValueChange = viewModel::updateAddressDraft,
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = addressPlaceholder,
                    minLines = 3,
                    enabled = !state.saving,
                    isError = state.addressError != null,
                    supportingText = state.addressError?.let { error -> { Text(error) } },
                )
            },
            confirmButton = {
                TextButton(onClick = { viewModel.submitAddress() }, enabled = !state.saving) {
                    // ShippingSubmitContent receives the saving flag. While saving, this button,
                    // the text field and the cancel button are all disabled.
                    ShippingSubmitContent(state.saving)
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { viewModel.closeAddressDialog() },
                    enabled = !state.saving,
                    content = addressDialogCancelText,
                )
            },
        )
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = myPrizesTitleText,
                navigationIcon = { MyLotteryPrizesBackButton(onBack) },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { inner ->
        val records = state.records
        // An empty list shows a spinner while refreshing and an empty-state text otherwise. Once
        // there is at least one record, the list stays visible even during a refresh.
        when {
            records.isEmpty() && state.refreshing -> Box(
                Modifier
                    .fillMaxSize()
                    .padding(inner),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = brandRed)
            }
            records.isEmpty() -> Box(
                Modifier
                    .fillMaxSize()
                    .padding(inner),
                contentAlignment = Alignment.Center,
            ) {
                Text("暂无奖品", color = Color.Gray, style = MaterialTheme.typography.bodyLarge)
            }
            else -> LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(inner),
            ) {
                item(content = myPrizesHeaderItem)
                // Keys come from each record's id, so a row keeps its state when records shift.
                // The content type lets rows of the same type reuse compositions.
                items(
                    count = records.size,
                    key = PrizeItemKeyLookup({ it.id }, records),
                    contentType = PrizeItemContentTypeLookup(PrizeItemDefaultKey(), records),
                ) { index ->
                    PrizeItemContent(records, index, viewModel)
                    // 显示到最后一项时加载下一页；按列表长度只触发一次
                    if (index == records.size - 1 && state.hasMore) {
                        // With 20 records and hasMore, composing index 19 calls loadMore. Once the
                        // next page makes it 40 records, index 39 calls it. The effect restarts
                        // only when the size changes or the last row is composed anew.
                        LaunchedEffect(records.size) { viewModel.loadMore() }
                    }
                }
                // Adds a footer item after all records while the next page is loading.
                if (state.loadMoreLoading) {
                    item(content = myPrizesLoadingMoreItem)
                }
            }
        }
    }
}

/**
 * 奖品行：奖品图、名称、类型与发放状态；实物奖品显示收货地址与物流，能改地址时给出填写入口。
 */
@Composable
internal fun MyPrizeRow(record: LotteryRecord, onClick: () -> Unit) {
    // record.prize may be null; the image, the name and the physical-prize block each handle that
    // case.
    val prize = record.prize
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A null prize gives a null model, leaving only the surfaceVariant background in the
        // rounded 56dp box.
        AsyncImage(
            model = prize?.getResolvedImage(),
            contentDescription = prize?.name,
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentScale = ContentScale.Crop,
        )
        Spacer(Modifier.width(8.dp))
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(prize?.name ?: "奖品", style = MaterialTheme.typography.bodyMedium)
            // The type and award status labels come from LotteryRecord helpers, joined with a
            // middle dot.
            Text(
                "${record.prizeTypeLabel()} · ${record.awardStatusLabel()}",
                color = textSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
            // Only physical prizes show the shipping address and logistics lines.
            if (prize?.type == LotteryPrizeType.PHYSICAL) {
                // A blank address counts as not filled in, the same test used for the button label
                // below.
                val address = record.shippingAddress?.takeIf { it.isNotBlank() }
                Text(
                    "收货地址：${address ?: "未填写"}",
                    color = textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The logistics line appears only with a non-blank tracking number. A missing
                // express company leaves just the number after a space.
                record.trackingNo?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        "物流：${record.expressCompany.orEmpty()} $it",
                        color = textSecondary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            record.createdAt?.let {
                // Shows at most the first 10 characters of createdAt; a shorter string is shown
                // whole.
                Text(it.take(10), color = textSecondary, style = MaterialTheme.typography.bodySmall)
            }
        }
        // The edit entry appears only when the record allows address edits. Its label switches
        // between fill in and change depending on whether an address is already set.
        if (record.canEditAddress) {
            TextButton(onClick = onClick) {
                Text(
                    if (record.shippingAddress.isNullOrBlank()) "填写地址" else "修改地址",
                    color = brandRed,
                )
            }
        }
    }
}

/**
 * 奖品行点击：打开该记录的收货地址弹窗。
 */
internal class MyLotteryPrizesClickAction(
    private val viewModel: MyLotteryPrizesViewModel,
    private val record: LotteryRecord,
) : () -> Unit {
    /**
     * Calls openAddressDialog with the record captured at construction, so the dialog opens for
     * the row that was tapped.
     */
    override fun invoke() {
        viewModel.openAddressDialog(record)
    }
}

/*
 * Shows a modal bottom sheet of report reasons for a post or a comment, and passes the chosen
 * option's reportType string back to the caller. The ReportReasonTarget value picks which
 * ReportReasons list is shown. Tapping a row calls onReasonSelected and then onDismiss. The cancel
 * button and a dismiss request from the sheet call only onDismiss. Nothing here hides the sheet
 * after a row or cancel tap, so the caller has to stop composing it in onDismiss.
 */
package com.welbenex.vision.app.ui.postdetail.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 通用“选择举报原因”BottomSheet。
 *
 * 使用场景：
 * - 帖子举报：target=[ReportReasonTarget.Post]
 * - 评论举报：target=[ReportReasonTarget.Comment]
 *
 * 设计要点：
 * - 让该组件“尽量不依赖业务类型”，只需要调用方提供：
 *   - target：决定展示哪组原因列表（由 ReportReasons 提供）
 *   - onReasonSelected：选择后回调，交给外层决定如何调用 API
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReportReasonSheet(
    target: ReportReasonTarget,
    onDismiss: () -> Unit,
    onReasonSelected: (reportType: String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The `when` covers every enum value with no else branch, so adding a ReportReasonTarget fails
    // to compile until it gets a list here.
    val options = when (target) {
        ReportReasonTarget.Post -> ReportReasons.postOptions
        ReportReasonTarget.Comment -> ReportReasons.commentOptions
    }

    // With skipPartiallyExpanded set to false, the sheet may also rest in a partly expanded state,
    // not only fully open.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "选择举报原因",
                modifier = Modifier.padding(bottom = 8.dp),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium
            )

            // This inner column scrolls on its own, so rows that do not fit the sheet's height can
            // still be reached, e.g. the 11 post reasons on a short screen.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A divider is drawn only before rows after the first, so n options get n - 1
                // dividers (10 for posts, 8 for comments).
                options.forEachIndexed { index, option ->
                    if (index > 0) HorizontalDivider()

                    // `clickable` comes before `padding`, so the 14dp vertical padding is part of
                    // each row's touch area.
                    Text(
                        text = option.label,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The reportType is handed over before onDismiss, so the caller
                                // has it before it tears the sheet down.
                                onReasonSelected(option.reportType)
                                onDismiss()
                            }
                            .padding(vertical = 14.dp),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            // Cancel reports no reason; it only forwards to onDismiss.
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(text = "取消")
            }

            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}

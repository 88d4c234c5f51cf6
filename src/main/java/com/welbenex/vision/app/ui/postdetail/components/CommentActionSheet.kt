/*
 * Shows the comment action sheet and, after a delete tap, swaps it for a confirmation dialog. The
 * local showDeleteConfirm flag decides which one is composed, and the early return keeps both from
 * being on screen together. Delete and report appear only when the caller's flags allow them.
 * Every dismissal and action is reported through callbacks, and the caller decides when this
 * composable goes away.
 */
package com.welbenex.vision.app.ui.postdetail.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * 长按评论后的操作面板：删除（需二次确认）、举报、取消
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommentActionSheet(
    showDelete: Boolean,
    showReport: Boolean,
    onDismiss: () -> Unit,
    onDeleteClick: () -> Unit,
    onReportClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Plain remember, not saveable: the flag resets to false whenever this composable leaves
    // composition, so the next long press opens the sheet rather than the dialog.
    var showDeleteConfirm by remember { mutableStateOf(false) }

    if (showDeleteConfirm) {
        // 取消确认即关闭整个操作面板
        AlertDialog(
            onDismissRequest = onDismiss,
            title = CommentActionSheetSlots.deleteDialogTitle,
            text = CommentActionSheetSlots.deleteDialogText,
            confirmButton = {
                TextButton(
                    onClick = onDeleteClick,
                    content = CommentActionSheetSlots.deleteConfirmText
                )
            },
            dismissButton = {
                TextButton(
                    onClick = onDismiss,
                    content = CommentActionSheetSlots.deleteCancelText
                )
            }
        )
        // Returning here removes the bottom sheet from composition while the dialog is up.
        // Confirming only calls onDeleteClick and leaves closing to the caller.
        return
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            if (showDelete) {
                // Delete does not call the caller directly; it only sets the local flag, so the
                // dialog replaces the sheet on the next recomposition.
                ActionRow(label = "删除", color = MaterialTheme.colorScheme.error) { showDeleteConfirm = true }
                HorizontalDivider()
            }
            if (showReport) {
                // Report goes straight to the caller with no confirmation, and the sheet stays
                // open unless the caller removes it.
                ActionRow(label = "举报", color = MaterialTheme.colorScheme.onSurface, onClick = onReportClick)
                HorizontalDivider()
            }
            Spacer(Modifier.height(8.dp))
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
                content = CommentActionSheetSlots.sheetCancelText
            )
            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * Full-width text row whose whole padded area responds to taps, because clickable comes before the
 * vertical padding.
 */
@Composable
private fun ActionRow(label: String, color: Color, onClick: () -> Unit) {
    Text(
        text = label,
        color = color,
        style = MaterialTheme.typography.bodyLarge,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 14.dp)
    )
}

package com.welbenex.vision.app.ui.postdetail.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * 帖子"更多"菜单：自己的帖子可编辑、设置可见范围、删除；别人的帖子可举报；允许下载的视频可保存。
 * 选中任一项后面板关闭。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PostDetailMenuSheet(
    onDismiss: () -> Unit,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit,
    onVisibilityClick: () -> Unit,
    showVisibility: Boolean,
    showEdit: Boolean,
    showDelete: Boolean,
    onReportClick: (() -> Unit)? = null,
    onSaveVideoClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            if (showEdit) {
                MenuRow("编辑", MaterialTheme.colorScheme.onSurface) { onEditClick(); onDismiss() }
                HorizontalDivider()
            }
            if (showVisibility) {
                MenuRow("可见范围", MaterialTheme.colorScheme.onSurface) { onVisibilityClick(); onDismiss() }
                HorizontalDivider()
            }
            if (showDelete) {
                MenuRow("删除", MaterialTheme.colorScheme.error) { onDeleteClick(); onDismiss() }
                HorizontalDivider()
            }
            if (onSaveVideoClick != null) {
                MenuRow("保存视频", MaterialTheme.colorScheme.onSurface) { onSaveVideoClick(); onDismiss() }
                HorizontalDivider()
            }
            // 没有举报回调时不显示举报项
            if (onReportClick != null) {
                MenuRow("举报", MaterialTheme.colorScheme.onSurface) { onReportClick(); onDismiss() }
                HorizontalDivider()
            }
            Spacer(Modifier.height(8.dp))
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
                content = PostDetailMenuSheetSlots.cancelText
            )
            Spacer(Modifier.height(8.dp))
        }
    }
}

@Composable
private fun MenuRow(label: String, color: Color, onClick: () -> Unit) {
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

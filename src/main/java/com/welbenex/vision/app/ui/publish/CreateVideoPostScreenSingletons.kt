package com.welbenex.vision.app.ui.publish

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/* ==================== 不捕获外部状态的可组合内容 ==================== */

@Composable
private fun CloseIcon() {
    Icon(
        Icons.Default.Close,
        contentDescription = "关闭"
    )
}

@Composable
private fun TitlePlaceholder() {
    // onSurfaceVariant marks this as hint text and follows the theme.
    Text(
        "填写标题",
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

@Composable
private fun BodyPlaceholder() {
    Text(
        "添加正文",
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

@Composable
private fun TagsPlaceholder() {
    Text(
        "填写标签",
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

@Composable
private fun RowScope.UploadCoverButtonContent() {
    // No description, because the label beside it already names the action.
    Icon(
        Icons.Default.Add,
        contentDescription = null
    )
    // Keeps 8dp between the icon and the label in the button row.
    Spacer(modifier = Modifier.width(8.dp))
    Text(
        "上传自定义封面"
    )
}

@Composable
private fun TopicPickerTitle() {
    // The limit of five lives inside this string, so changing it means editing this text too.
    Text(
        "选择话题（最多5个）"
    )
}

@Composable
private fun RowScope.ConfirmButtonContent() {
    Text(
        "确定"
    )
}

@Composable
private fun BackIcon() {
    // Fixed white tint at 24dp, unaffected by the theme's colours.
    Icon(
        Icons.Default.Close,
        contentDescription = "返回",
        modifier = Modifier.size(24.dp),
        tint = Color.White,
    )
}

package com.welbenex.vision.app.ui.discover

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.data.model.Tag
import com.welbenex.vision.app.ui.theme.brandRed

/**
 * 标签抽屉中的一行；最后一行出现时请求下一页。
 */
@Composable
fun DrawerTagItem(
    tag: Tag,
    isSelected: Boolean,
    onTagClick: () -> Unit,
    onLoadMore: () -> Unit,
    isLastItem: Boolean,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onTagClick)
            .background(if (isSelected) brandRed.copy(alpha = 0.2f) else Color.Transparent)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = tag.name,
            color = if (isSelected) brandRed else MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge
        )
        if (tag.useCount > 0) {
            Text(
                text = tag.useCount.toString(),
                color = Color.Gray,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }

    // 分页由 ViewModel 去重（加载中或无更多页时忽略）
    if (isLastItem) {
        LaunchedEffect(tag.id) { onLoadMore() }
    }
}

package com.welbenex.vision.app.ui.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.data.model.Collection
import com.welbenex.vision.app.ui.theme.brandRed

/**
 * 我的笔记上方的栏目标签条：横向滚动的栏目标签，末尾是「管理」入口。
 * 点击标签把其 id 交给 [onSelectCollection]（再点已选中的标签由调用方决定是否取消筛选）。
 */
@Composable
internal fun CollectionTagsRow(
    collections: List<Collection>,
    selectedCollectionId: Int?,
    onManageClick: () -> Unit,
    onSelectCollection: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        collections.forEach { c ->
            val isSelected = c.id == selectedCollectionId
            FilterChip(
                selected = isSelected,
                onClick = { onSelectCollection(c.id) },
                label = { Text(c.title) },
                shape = RoundedCornerShape(16.dp),
                colors = FilterChipDefaults.filterChipColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    labelColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    selectedContainerColor = brandRed,
                    selectedLabelColor = Color.White
                ),
                border = BorderStroke(
                    width = 1.dp,
                    color = if (isSelected) brandRed else MaterialTheme.colorScheme.outlineVariant
                )
            )
        }
        TextButton(onClick = onManageClick) {
            Text("管理", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

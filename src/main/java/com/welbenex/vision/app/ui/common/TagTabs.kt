/*
 * Lays out the given tags as a horizontally scrolling row of filter chips. It highlights the chip
 * whose id matches selectedTag and reports taps through onTagSelected, so the selection itself is
 * held by the caller.
 */
package com.welbenex.vision.app.ui.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.data.model.Tag
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.dividerGray
import com.welbenex.vision.app.ui.theme.textPrimary

/**
 * 发现页标签栏（横向滚动，按 id 区分选中状态）
 */
@Composable
fun TagTabs(
    tags: List<Tag>,                 // 标签列表
    selectedTag: Tag?,               // 当前选中的标签
    onTagSelected: (Tag) -> Unit,    // 选中回调
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first, and the padding, placed after horizontalScroll, scrolls
    // along with the chips.
    Row(
        modifier = modifier
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // forEach composes every chip at once, with no lazy loading. Matching by id means a
        // different Tag object with the same id still shows as selected.
        tags.forEach { tag ->
            val isSelected = tag.id == selectedTag?.id
            // Tapping the chip that is already selected calls onTagSelected again with the same
            // tag. The border turns brandRed only on the selected chip.
            FilterChip(
                selected = isSelected,
                onClick = { onTagSelected(tag) },
                label = { Text(text = tag.name) },
                shape = RoundedCornerShape(16.dp),
                colors = FilterChipDefaults.filterChipColors(
                    containerColor = Color.White,
                    labelColor = textPrimary,
                    selectedContainerColor = brandRed,
                    selectedLabelColor = Color.White
                ),
                border = BorderStroke(1.dp, if (isSelected) brandRed else dividerGray)
            )
        }
    }
}

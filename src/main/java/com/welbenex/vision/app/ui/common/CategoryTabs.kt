/*
 * Renders a horizontally scrolling row of filter chips, one per category in list order. Taps go
 * out through the callback, and the row keeps no selection state of its own. The caller must pass
 * the new selectedId back in for the highlight to move.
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
import com.welbenex.vision.app.data.model.Category

/**
 * 分类标签栏（横向滚动，区分选中状态）
 */
@Composable
fun CategoryTabs(
    categories: List<Category>,           // 分类列表
    selectedId: String?,                  // 当前选中项的 ID
    onCategorySelected: (Category) -> Unit, // 选中回调
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Selection is matched by id equality, so a null selectedId highlights nothing unless some
        // category's id is also null, and categories sharing an id all highlight together.
        categories.forEach { category ->
            val isSelected = category.id == selectedId
            // Selected chips invert to white text on black with a black border, while unselected
            // chips show black text on white with a gray border.
            FilterChip(
                selected = isSelected,
                onClick = { onCategorySelected(category) },
                label = { Text(text = category.name) },
                shape = RoundedCornerShape(16.dp),
                colors = FilterChipDefaults.filterChipColors(
                    containerColor = Color.White,
                    labelColor = Color.Black,
                    selectedContainerColor = Color.Black,
                    selectedLabelColor = Color.White
                ),
                border = BorderStroke(1.dp, if (isSelected) Color.Black else Color.Gray)
            )
        }
    }
}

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

// Simple row item for drawer tag list
@Composable
fun TagDrawerItem(
    index: Int,
    tag: Tag,
    state: DiscoverUiState,
    onTagSelected: (Tag) -> Unit,
    loadMore: () -> Unit,
) {
    val selectedTag = state.selectedTag
    // Tags are matched by id, so a selected tag still highlights after its other fields change.
    val isSelected = selectedTag != null && tag.id == selectedTag.id

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onTagSelected(tag) }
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
        // A count of zero or less is not shown.
        if (tag.useCount > 0) {
            Text(
                text = tag.useCount.toString(),
                color = Color.Gray,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }

    // Trigger pagination when the last item of the drawer list is composed
    if (index == state.drawerTags.size - 1 && state.drawerHasMorePages) {
        // This runs from an effect, so it fires once each time the last row enters composition or
        // the list grows, not on every recomposition. With an empty drawerTags the last index is
        // -1, so it never fires.
        LaunchedEffect(state.drawerTags.size) { loadMore() }
    }
}

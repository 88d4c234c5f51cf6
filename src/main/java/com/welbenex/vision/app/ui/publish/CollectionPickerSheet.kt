/*
 * Lists collections in a scrollable bottom sheet with one checkbox per row and sends every toggle
 * straight to the caller. Checked state is read from selectedIds on each recomposition, so the
 * sheet holds no state of its own. A box changes only after the caller updates that set. Both the
 * button and a dismiss gesture simply call onDismiss.
 */
package com.welbenex.vision.app.ui.publish

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.data.model.Collection

/**
 * 合集选择面板：可多选，勾选即时生效，「确定」只关闭面板。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CollectionPickerSheet(
    collections: List<Collection>,
    selectedIds: Set<Int>,
    onToggle: (Int) -> Unit,
    onDismiss: () -> Unit
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            Text(
                text = "添加到合集",
                modifier = Modifier.padding(bottom = 8.dp),
                style = MaterialTheme.typography.titleMedium
            )
            // Capped at 360.dp, so a long list scrolls inside the sheet instead of growing it past
            // that height.
            LazyColumn(modifier = Modifier.heightIn(max = 360.dp)) {
                // Items are keyed by collection id, so ids must be unique in the list. LazyColumn
                // rejects a duplicate key with an exception.
                items(collections, key = { it.id }) { collection ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onToggle(collection.id) }
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The row click and the checkbox both send the same id, and whether that
                        // adds or removes it is left to the caller. Example: selectedIds {3} with
                        // a tap on row 3 calls onToggle(3), and the box clears only if the caller
                        // then drops 3 from the set.
                        Checkbox(checked = collection.id in selectedIds, onCheckedChange = { onToggle(collection.id) })
                        Text(
                            text = collection.title,
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.bodyLarge
                        )
                        Text(
                            text = "${collection.postCount}篇",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
            // This is the same callback as onDismissRequest, so pressing the button and swiping
            // the sheet away behave identically. Any toggles were already delivered.
            Button(onClick = onDismiss, modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp)) {
                ConfirmButtonContent()
            }
        }
    }
}

/**
 * File-private; the RowScope receiver fits a button's row content slot.
 */
@Composable
private fun RowScope.ConfirmButtonContent() {
    Text(
        "确定"
    )
}

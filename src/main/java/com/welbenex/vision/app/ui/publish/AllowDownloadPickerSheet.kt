/*
 * Shows a bottom sheet with an allow row and a forbid row, and reports the choice only when the
 * button is pressed. The pick lives in local state seeded from allowDownload. Tapping a row or its
 * radio changes only that state, and the button hands it to onConfirm. Dismissing the sheet calls
 * onDismiss, and the local pick is dropped with the sheet.
 */
package com.welbenex.vision.app.ui.publish

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 下载设置面板：允许 / 禁止他人下载，点「确定」才生效。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AllowDownloadPickerSheet(
    allowDownload: Boolean,
    onConfirm: (Boolean) -> Unit,
    onDismiss: () -> Unit
) {
    // Keyed on allowDownload, so the local pick resets whenever the caller passes a different
    // value and otherwise survives recomposition. For example, picking forbid and then dismissing
    // leaves the caller's true untouched, because onConfirm never ran.
    var selected by remember(allowDownload) { mutableStateOf(allowDownload) }
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            Text(
                text = "下载设置",
                modifier = Modifier.padding(bottom = 8.dp),
                style = MaterialTheme.typography.titleMedium
            )
            // Each pair is the value followed by its label. The row click and its RadioButton set
            // the same value, so a tap anywhere on the row selects it.
            listOf(true to "允许下载", false to "禁止下载").forEach { (value, label) ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { selected = value }
                        .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RadioButton(selected = selected == value, onClick = { selected = value })
                    Text(label, style = MaterialTheme.typography.bodyLarge)
                }
            }
            // onConfirm does not close the sheet here. The caller hides it in its own callback, as
            // CreatePostBottomBar does by clearing its flag.
            Button(
                onClick = { onConfirm(selected) },
                modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp)
            ) {
                ConfirmButtonContent()
            }
        }
    }
}

/**
 * File-private, so the same name in sibling files of this package never clashes.
 */
@Composable
private fun RowScope.ConfirmButtonContent() {
    Text(
        "确定"
    )
}

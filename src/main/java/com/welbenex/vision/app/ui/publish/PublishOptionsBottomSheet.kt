/*
 * Shows a modal bottom sheet with two publish options and a cancel button. Picking an option only
 * reports a PublishType through onSelectPublish. Closing the sheet, whether by cancel, a scrim tap
 * or a swipe, goes through onDismissRequest, so the caller controls whether the sheet is shown in
 * every case.
 */
package com.welbenex.vision.app.ui.publish

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.ui.theme.BrandRed

/**
 * 底栏「+」弹出的发布选项：图文或视频，选中后由调用方关闭面板并打开对应发布页。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PublishOptionsBottomSheet(
    onDismissRequest: () -> Unit,
    onSelectPublish: (PublishType) -> Unit
) {
    // skipPartiallyExpanded makes the sheet open straight to full height, with no half-expanded
    // stop.
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            // SpaceEvenly splits the spare width into equal gaps around and between the two
            // options.
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                horizontalArrangement = Arrangement.SpaceEvenly
            ) {
                // Selecting reports the type only; the sheet stays on screen until the caller
                // stops showing it.
                PublishOptionItem(Icons.Default.Image, "图文") { onSelectPublish(PublishType.IMAGE) }
                PublishOptionItem(Icons.Default.Videocam, "视频") { onSelectPublish(PublishType.VIDEO) }
            }
            // Cancel reuses onDismissRequest, so it behaves exactly like tapping outside the
            // sheet.
            TextButton(onClick = onDismissRequest, modifier = Modifier.fillMaxWidth()) {
                // TextButton's content lambda has RowScope as its receiver, which is why
                // CancelButtonContent is declared on RowScope.
                CancelButtonContent()
            }
            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * One option: a tinted circle holding the icon, with the label below it.
 */
@Composable
private fun PublishOptionItem(icon: ImageVector, label: String, onClick: () -> Unit) {
    // clickable comes before padding, so the 8dp padding is part of the touch target.
    Column(
        modifier = Modifier.clickable(onClick = onClick).padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A 56dp circle filled with the brand red at 10% alpha sits behind the icon, which is
        // drawn in full brand red.
        Box(
            modifier = Modifier.size(56.dp).background(BrandRed.copy(alpha = 0.1f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // The icon has no content description; the label text below it names the option.
            Icon(icon, contentDescription = null, tint = BrandRed)
        }
        Spacer(Modifier.height(8.dp))
        Text(label, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
private fun RowScope.CancelButtonContent() {
    // Sets colour and type explicitly rather than inheriting them from the enclosing button.
    Text(
        "取消",
        color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.bodyLarge
    )
}

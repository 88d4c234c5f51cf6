/*
 * Shows a spinner and a status title for the active long-running step of post creation. The first
 * true flag wins, in the order frame extraction, upload, publish. During upload it also draws a
 * linear progress bar and a percentage, both clamped to 0..1. When none of the flags is set, the
 * column stays empty.
 */
package com.welbenex.vision.app.ui.publish

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.PublishStatus(
    uiState: State<CreatePostUiState>
) {
    // The padded column is laid out even when no status is shown
    Column(
        modifier = Modifier
            .padding(24.dp)
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        when {
            uiState.value.isExtractingFrames -> {
                CircularProgressIndicator()
                Spacer(Modifier.height(16.dp))
                Text("视频处理中", style = MaterialTheme.typography.titleMedium)
            }
            uiState.value.isUploading -> {
                CircularProgressIndicator()
                Spacer(Modifier.height(16.dp))
                Text("正在上传视频...", style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(8.dp))
                // The lambda is remembered per State object, so recompositions reuse it. The
                // indicator calls it to read the current uploadProgress instead of taking a fixed
                // value.
                val progress = remember(uiState) {
                    { uiState.value.uploadProgress.coerceIn(0f, 1f) }
                }
                LinearProgressIndicator(
                    progress = progress,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(8.dp))
                // Example: uploadProgress 0.456 becomes 45.6, which toInt truncates to 45%. A
                // value of 1.3 is first clamped to 1 and shows 100%.
                Text(
                    "${(uiState.value.uploadProgress.coerceIn(0f, 1f) * 100).toInt()}%",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            uiState.value.isPublishing -> {
                CircularProgressIndicator()
                Spacer(Modifier.height(16.dp))
                Text("正在发布...", style = MaterialTheme.typography.titleMedium)
            }
        }
    }
}

/*
 * Renders the full-width publish action of the create-post screen. A click clears focus and then
 * calls viewModel.publishPost(), while PublishButtonLabel reads the same uiState for its text. The
 * button stays disabled during an upload or publish, and until both a video source and a cover
 * source exist.
 */
package com.welbenex.vision.app.ui.publish

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.unit.dp

@Composable
fun PublishButton(
    focusManager: FocusManager,
    viewModel: CreatePostViewModel,
    uiState: State<CreatePostUiState>
) {
    // Example: in edit mode with existingVideoUrl and existingCoverUrl set and nothing busy, it is
    // enabled without a new video or thumbnail.
    Button(
        onClick = {
            focusManager.clearFocus()
            viewModel.publishPost()
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        enabled = !uiState.value.isUploading && !uiState.value.isPublishing &&
                (uiState.value.selectedVideo != null || uiState.value.existingVideoUrl != null) &&
                (uiState.value.videoThumbnail != null || uiState.value.customCoverUri != null || uiState.value.existingCoverUrl != null),
        shape = RoundedCornerShape(24.dp),
        content = { PublishButtonLabel(uiState) }
    )
}

/**
 * 发布按钮文字：上传或发布中显示「发布中...」，编辑时为「保存」，否则为「发布」。
 */
@Composable
fun PublishButtonLabel(uiState: State<CreatePostUiState>) {
    val state = uiState.value
    Text(
        text = when {
            // Busy states are checked before edit mode, so saving an edit also shows the
            // in-progress text.
            state.isUploading || state.isPublishing -> "发布中..."
            state.isEditMode -> "保存"
            else -> "发布"
        },
        modifier = Modifier.padding(vertical = 8.dp),
        style = MaterialTheme.typography.titleMedium
    )
}

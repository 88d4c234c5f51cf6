package com.welbenex.vision.app.ui.publish

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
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
    // Enabled only while nothing is uploading or publishing, a video exists (newly selected or
    // already uploaded) and some cover exists (extracted thumbnail, custom cover or existing URL).
    // Focus is cleared first so the keyboard closes before publishing.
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

package com.welbenex.vision.app.ui.publish

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class CreatePostViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(CreatePostUiState())

    // Overall image upload progress: the finished image count plus the current image's fraction, over the total.
    private fun updateImagePostProgress(
        index: Int,
        total: Int,
        fraction: Float,
    ) {
        // Index counts finished images, so the second of 4 half done gives (1 + 0.5) / 4 = 0.375;
        // the result is clamped to 0–1.
        val overall = ((index + fraction) / total).coerceIn(0f, 1f)
        _uiState.update {
            it.copy(
                imagePostProgress = overall,
            )
        }
    }

}

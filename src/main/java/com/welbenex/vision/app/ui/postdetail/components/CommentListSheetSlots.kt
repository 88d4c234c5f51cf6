package com.welbenex.vision.app.ui.postdetail.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Shared [Composable] lambda used by `CommentListSheet`.
 */
object CommentListSheetSlots {
  /**
   * Returns lambda content used by `CommentListSheet.kt:130`.
   */
  internal val closeIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close,"关闭")
  }
}

/*
 * Keeps one prebuilt lambda that draws Material 3's default bottom-sheet drag handle.
 */
package com.welbenex.vision.app.ui.account

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.runtime.Composable

internal object ComposableSingletonsAccountSwitchSheet {
  val dragHandle: @Composable () -> Unit = {
    BottomSheetDefaults.DragHandle()
  }
}

package com.welbenex.vision.app.ui.postdetail.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Cancel label with no color set, so the enclosing TextButton's content color applies.
 */
object PostShareSheetSlots {
  /**
   * Returns lambda content used by `PostShareSheet.kt:103` inside a TextButton.
   */
  internal val cancelText: @Composable RowScope.() -> Unit = {
    Text(
    		text = "取消"
    	)
  }
}

/*
 * Supplies one shared composable lambda for a TextButton's row content: a cancel label drawn in
 * the theme's onSurface color and bodyLarge style.
 */
package com.welbenex.vision.app.ui.postdetail.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * As an object property, the lambda is built once and the same instance is reused wherever it is
 * passed.
 */
object PostDetailMenuSheetSlots {
  /**
   * Returns lambda content used by `PostDetailMenuSheet.kt:137` inside a TextButton.
   */
  internal val cancelText: @Composable RowScope.() -> Unit = {
    Text(
    		text = "取消",
    		color = MaterialTheme.colorScheme.onSurface,
    		style = MaterialTheme.typography.bodyLarge
    	)
  }
}

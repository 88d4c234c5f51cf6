package com.welbenex.vision.app.ui.postdetail.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Plain cancel label, like the share sheet's; the enclosing button supplies its color.
 */
object `ComposableSingletons$ReportReasonSheetKt` {
  /**
   * Returns lambda content used by `ReportReasonSheet.kt:89` inside a TextButton.
   */
  internal val `lambda$-1906109875`: @Composable RowScope.() -> Unit = {
    Text(
    		text = "取消"
    	)
  }
}

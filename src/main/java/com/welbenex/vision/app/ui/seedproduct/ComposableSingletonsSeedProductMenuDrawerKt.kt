package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object `ComposableSingletons$SeedProductMenuDrawerKt` {
  /**
   * The icon has no visible text, so contentDescription is the only label screen readers get.
   */
  internal var `lambda$-131375026` : @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.Default.Close, contentDescription = "关闭菜单")
  }
}

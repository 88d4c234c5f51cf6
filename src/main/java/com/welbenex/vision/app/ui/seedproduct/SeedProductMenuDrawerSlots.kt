/*
 * Holds the menu drawer's close icon as a reassignable internal slot. Its default is the Close
 * glyph with an accessibility description.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object SeedProductMenuDrawerSlots {
  internal var closeMenuIcon : @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.Default.Close, contentDescription = "关闭菜单")
  }
}

package com.welbenex.vision.app.ui.postdetail.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Top bar icons. Each carries a content description for screen readers. ArrowBack comes from the
 * auto-mirrored set, so it flips to point the other way in right-to-left layouts.
 */
object `ComposableSingletons$PostDetailTopBarKt` {
  /**
   * Returns lambda content used by `PostDetailTopBar.kt:105`.
   */
  internal val `lambda$-523020748`: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack,"返回");
  }

  /**
   * Returns lambda content used by `PostDetailTopBar.kt:115`.
   */
  internal val `lambda$-243238368`: @Composable () -> Unit = {
    Icon(Icons.Default.Share,"分享");
  }

  /**
   * Returns lambda content used by `PostDetailTopBar.kt:124`.
   */
  internal val `lambda$360512343`: @Composable () -> Unit = {
    Icon(Icons.Default.MoreVert,"更多");
  }
}

package com.welbenex.vision.app.ui.postdetail.components

import androidx.compose.runtime.Composable

/**
 * Sample bars built with no-op callbacks, so taps do nothing. Arguments are positional, so their
 * order must match the signature. The last bar has every count at zero.
 */
object `ComposableSingletons$PostDetailBottomBarKt` {
  /**
   * Returns lambda content used by `PostDetailBottomBar.kt:182`: sample counts, default style.
   */
  internal val `lambda$1037321635`: @Composable () -> Unit = {
    PostDetailBottomBar(195840, false, 51, false, 28, {}, {}, {}, {}, BottomBarStyle.Default);
  }

  /**
   * Returns lambda content used by `PostDetailBottomBar.kt:201`: sample counts, video detail style.
   */
  internal val `lambda$-1930360727`: @Composable () -> Unit = {
    PostDetailBottomBar(424, true, 51, false, 28, {}, {}, {}, {}, BottomBarStyle.VideoDetail);
  }

  /**
   * Returns lambda content used by `PostDetailBottomBar.kt:220`: zero counts, video detail style.
   */
  internal val `lambda$-553221471`: @Composable () -> Unit = {
    PostDetailBottomBar(0, false, 0, false, 0, {}, {}, {}, {}, BottomBarStyle.VideoDetail);
  }
}

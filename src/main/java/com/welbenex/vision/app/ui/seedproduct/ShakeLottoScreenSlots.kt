/*
 * Holds this screen's swappable dialog labels and back icon as internal mutable lambdas, each with
 * default content.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.welbenex.vision.app.ui.theme.brandRed

object ShakeLottoScreenSlots {
  /**
   * The rules and draw-result confirm labels have identical defaults but are separate properties,
   * so each can be replaced on its own.
   */
  internal var rulesConfirmText : @Composable RowScope.() -> Unit =
      @Composable { Text(text = "知道了", color = brandRed) }

  internal var rulesTitleText : @Composable () -> Unit = @Composable { Text(text = "抽奖规则") }

  internal var drawResultConfirmText : @Composable RowScope.() -> Unit =
      @Composable { Text(text = "知道了", color = brandRed) }

  /**
   * The AutoMirrored arrow is flipped automatically in right-to-left layouts.
   */
  internal var backIcon : @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "返回",
        tint = LottoCream,
    )
  }
}

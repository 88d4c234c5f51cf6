/*
 * Each property holds one composable lambda, created once with the object, for the account-switch
 * screen's slots: the logout and cancel labels, the logout confirmation text, and the back and
 * logout icons.
 */
package com.welbenex.vision.app.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.welbenex.vision.app.ui.theme.BrandRed

object AccountSwitchScreenSlots {
  /**
   * The RowScope receiver lets this and cancelText fill slots that expect RowScope content. Only
   * the logout label sets a color (BrandRed); the cancel label keeps the default.
   */
  internal val logoutText: @Composable RowScope.() -> Unit = {
    Text(
      text = "退出",
      color = BrandRed,
    )
  }

  internal val cancelText: @Composable RowScope.() -> Unit = {
    Text(text = "取消")
  }

  internal val confirmDialogText: @Composable () -> Unit = {
    Text(text = "确定退出该账号？")
  }

  internal val backIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
  }

  /**
   * The gray tint is set here instead of coming from the surrounding content color, unlike
   * backIcon.
   */
  internal val logoutIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.AutoMirrored.Outlined.Logout, 
      contentDescription = "退出该账号", 
      tint = Color(0xFF8E8E93),
    )
  }
}

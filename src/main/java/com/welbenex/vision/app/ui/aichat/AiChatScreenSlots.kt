/*
 * Holds fixed Compose UI fragments as lambda values that a chat screen can pass into the slot
 * parameters of Material 3 components. Each lambda is built once, when the object is first used,
 * so callers get the same instance on every recomposition. None take parameters, and they share
 * the brandRed accent and grey tones.
 */
package com.welbenex.vision.app.ui.aichat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AddComment
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welbenex.vision.app.ui.theme.brandRed

// Static composable lambdas used by the AI chat screen
public object AiChatScreenSlots {
  /**
   * The contentDescription gives screen readers a label, and tapping is left to whatever component
   * hosts this slot.
   */
  internal val backIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = "返回",
    )
  }
  internal val titleText: @Composable () -> Unit = {
    Text(text = "AI 客服")
  }
  /**
   * The RowScope receiver means this can only be used as content for a Row-based slot, such as a
   * button's content; the leading spaces in the text put a gap after the icon without a Spacer.
   */
  internal val newChatButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Default.AddComment,
      contentDescription = "新开对话",
      modifier = Modifier.size(size = 18.dp),
      tint = brandRed,
    )
    Text(
      text = "  新开对话",
      color = brandRed,
      fontSize = 14.sp,
    )
  }
  /**
   * The LazyItemScope receiver lets this be passed straight to a lazy list item call, and
   * fillMaxWidth with Center alignment keeps the spinner centred across the row.
   */
  internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
    Box(
      modifier = Modifier.fillMaxWidth().padding(all = 16.dp),
      contentAlignment = Alignment.Center,
    ) {
      CircularProgressIndicator(
        modifier = Modifier.size(size = 24.dp),
        color = brandRed,
        strokeWidth = 2.dp,
      )
    }
  }
  internal val inputPlaceholder: @Composable () -> Unit = {
    Text(
      text = "请输入消息",
      color = Color(0xFFAAAAAA),
    )
  }
  /**
   * This follows the same icon-plus-spaced-text layout as the new-chat button, but smaller and in
   * grey.
   */
  internal val copyButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Default.ContentCopy,
      contentDescription = "复制",
      modifier = Modifier.size(size = 14.dp),
      tint = Color(0xFF888888),
    )
    Text(
      text = "  复制",
      color = Color(0xFF888888),
      fontSize = 12.sp,
    )
  }
}

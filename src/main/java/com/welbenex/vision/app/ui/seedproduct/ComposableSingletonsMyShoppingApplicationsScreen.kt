/*
 * Holds fixed pieces of composable UI as fields of one object, so each is built once and shared by
 * reference instead of being recreated on every call. The pieces are text labels, some in
 * brandRed, a back-arrow icon and a centered loading spinner. Each field's type fixes the receiver
 * scope its caller must supply: RowScope, LazyItemScope or none. The object has no mutable state
 * and needs no call order.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welbenex.vision.app.ui.theme.brandRed

object `ComposableSingletons$MyShoppingApplicationsScreenKt` {
  /**
   * Renders the same red delete label as lambda-9.
   */
  internal val `lambda-1`: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = "删除",
      color = brandRed
    )
  }

  internal val `lambda-2`: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "取消")
  }

  internal val `lambda-3`: @Composable () -> Unit = @Composable {
    Text(text = "确认删除")
  }

  internal val `lambda-4`: @Composable () -> Unit = @Composable {
    Text(text = "确定删除这条已失效的提交吗？")
  }

  internal val `lambda-5`: @Composable () -> Unit = @Composable {
    Text(text = "我的种草")
  }

  internal val `lambda-6`: @Composable () -> Unit = @Composable {
    // The content description is the text screen readers announce for the icon.
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = "返回"
    )
  }

  internal val `lambda-7`: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = "我的订单",
      color = brandRed
    )
  }

  /**
   * The LazyItemScope receiver means this can only run inside a lazy list item. 16.dp padding
   * above and below a 24.dp indicator makes the row 56.dp tall.
   */
  internal val `lambda-8`: @Composable LazyItemScope.() -> Unit = @Composable {
    Box(
      modifier = Modifier.fillMaxWidth().padding(16.dp),
      contentAlignment = Alignment.Center
    ) {
      CircularProgressIndicator(
        modifier = Modifier.size(24.dp),
        color = brandRed
      )
    }
  }

  internal val `lambda-9`: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = "删除",
      color = brandRed
    )
  }
}

package com.welbenex.vision.app.ui.postdetail.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared [Composable] lambdas used by `CommentActionSheet`.
 */
object CommentActionSheetSlots {
  /**
   * Returns lambda content used by `CommentActionSheet.kt:114` inside a TextButton.
   */
  internal val sheetCancelText: @Composable RowScope.() -> Unit = {
    Text(
    		text = "取消",
    		color = MaterialTheme.colorScheme.onSurface
    	)
  }

  /**
   * Returns lambda content used by `CommentActionSheet.kt:132` inside a TextButton.
   */
  internal val deleteConfirmText: @Composable RowScope.() -> Unit = {
    Text(
    		text = "确定",
    		color = MaterialTheme.colorScheme.error
    	)
  }

  /**
   * Returns lambda content used by `CommentActionSheet.kt:137` inside a TextButton.
   */
  internal val deleteCancelText: @Composable RowScope.() -> Unit = {
    Text(
    		text = "取消",
    		color = MaterialTheme.colorScheme.onSurface
    	)
  }

  /**
   * Returns lambda content used by `CommentActionSheet.kt:122`.
   */
  internal val deleteDialogTitle: @Composable () -> Unit = {
    Text("确定删除")
  }

  /**
   * Returns lambda content used by `CommentActionSheet.kt:123`.
   */
  internal val deleteDialogText: @Composable () -> Unit = {
    Text("确定要删除这条评论吗？")
  }
}

package com.welbenex.vision.app.ui.postdetail.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared lambdas for the comment delete sheet. Its texts and colors match the action sheet's.
 * Confirm uses the error color to flag a destructive delete, and cancel uses onSurface. Each val
 * holds one instance, so the same reference is passed on every composition.
 */
object `ComposableSingletons$CommentDeleteSheetKt` {
  /**
   * Returns lambda content used by `CommentDeleteSheet.kt:78` inside a TextButton.
   */
  internal val `lambda$-86430345`: @Composable RowScope.() -> Unit = {
    Text(
    		text = "取消",
    		color = MaterialTheme.colorScheme.onSurface
    	)
  }

  /**
   * Returns lambda content used by `CommentDeleteSheet.kt:96` inside a TextButton.
   */
  internal val `lambda$1215786083`: @Composable RowScope.() -> Unit = {
    Text(
    		text = "确定",
    		color = MaterialTheme.colorScheme.error
    	)
  }

  /**
   * Returns lambda content used by `CommentDeleteSheet.kt:101` inside a TextButton.
   */
  internal val `lambda$-508822239`: @Composable RowScope.() -> Unit = {
    Text(
    		text = "取消",
    		color = MaterialTheme.colorScheme.onSurface
    	)
  }

  /**
   * Returns lambda content used by `CommentDeleteSheet.kt:86`.
   */
  internal val `lambda$262449788`: @Composable () -> Unit = {
    Text("确定删除")
  }

  /**
   * Returns lambda content used by `CommentDeleteSheet.kt:87`.
   */
  internal val `lambda$-599854373`: @Composable () -> Unit = {
    Text("确定要删除这条评论吗？")
  }
}

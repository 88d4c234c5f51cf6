/*
 * Holds the settings screen's fixed composable content as lambda values in one object: the top bar
 * title and back icon, a centered snackbar body, the clear-cache button and its confirmation
 * dialog, the account-deletion dialog, and a preview of SettingsScreen. Being object properties,
 * each lambda is a single instance that any number of call sites can reuse.
 */
package com.welbenex.vision.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.ui.theme.brandRed

@Suppress("ktlint:standard:property-naming")
internal object ComposableSingletonsSettingsScreen {

  internal val `lambda$-1287925933`: @Composable () -> Unit =
          { Text("设置") }
  internal val `lambda$-474762958`: @Composable () -> Unit =
          { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
  /**
   * Renders a snackbar from the SnackbarData it receives, showing only the message of its visuals.
   */
  internal val `lambda$-1347021344`: @Composable (SnackbarData) -> Unit =
          { data ->
            Snackbar {
              // fillMaxWidth gives the text the snackbar's full width, which TextAlign.Center
              // needs to center the message rather than leave it at the start.
              Text(
                      text = data.visuals.message,
                      modifier = Modifier.fillMaxWidth(),
                      textAlign = TextAlign.Center,
              )
            }
          }
  /**
   * The RowScope receiver matches the content slot of Material3 buttons, so this text can be
   * passed directly as button content.
   */
  internal val `lambda$743850444`: @Composable RowScope.() -> Unit =
          { Text("清理缓存") }
  /**
   * Title and body text of the clear-cache confirmation dialog.
   */
  internal val `lambda$1394575017`: @Composable () -> Unit =
          { Text("确认清理缓存") }
  internal val `lambda$-1561900024`: @Composable () -> Unit =
          { Text("确定要清理所有缓存吗？此操作不可恢复。") }
  /**
   * The confirm label is drawn in brandRed, while the cancel label keeps the default color.
   */
  internal val `lambda$-1288086128`: @Composable RowScope.() -> Unit =
          { Text(text = "确定", color = brandRed) }
  internal val `lambda$1388898382`: @Composable RowScope.() -> Unit =
          { Text("取消") }
  /**
   * Title and warning text of the account-deletion dialog, whose confirm and cancel labels follow.
   */
  internal val `lambda$888847456`: @Composable () -> Unit =
          { Text("是否注销账号？") }
  internal val `lambda$-1310284289`: @Composable () -> Unit =
          { Text("注销后不可恢复！") }
  internal val `lambda$-168135289`: @Composable RowScope.() -> Unit =
          { Text(text = "确定", color = brandRed) }
  internal val `lambda$-271431483`: @Composable RowScope.() -> Unit =
          { Text("取消") }

  // Preview content: the settings screen backed by a sample user and no-op callbacks.
  internal val `lambda$-91506196`: @Composable () -> Unit =
          {
            val dummyUser =
                    User(
                            1,
                            "测试用户",
                            "SampleName",
                            null,
                            "https://media.example//upload//1/20250422//8870a223327118ed589d0878e6f2e797.png",
                    )
            val emptySettingsViewModel = remember { SettingsViewModel(null, dummyUser) }
            SettingsScreen(
                    viewModel = emptySettingsViewModel,
                    onBack = {},
                    onAuthRequired = {},
            )
          }
}

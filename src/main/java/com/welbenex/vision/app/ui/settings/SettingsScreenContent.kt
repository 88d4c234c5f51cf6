/*
 * Builds the settings screen as a single column: logo and title, a clickable version label, image
 * and video cache sizes, an optional error line, and three actions pinned to the bottom. Every
 * value is read from uiState on each recomposition. The visibility of both confirmation dialogs
 * lives in MutableState flags owned by the caller, so this function only sets or clears them. User
 * actions reach the view model through onVersionClick, clearCache, deactivate and forceDeactivate.
 * The single isLoading flag disables all three bottom entry points together.
 */
package com.welbenex.vision.app.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.textSecondary

/** [SettingsScreen] 的内容区。 */
@Suppress("CyclomaticComplexMethod")
@Composable
internal fun SettingsScreenContent(
    modifier: Modifier,
    viewModel: SettingsViewModel,
    uiState: State<SettingsUiState>,
    showClearCacheDialog: MutableState<Boolean>,
    showDeactivateDialog: MutableState<Boolean>,
    innerPadding: PaddingValues,
) = Column(
    modifier = modifier
        .fillMaxSize()
        .padding(innerPadding)
        .padding(horizontal = 32.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
    verticalArrangement = Arrangement.Top,
) {
    Spacer(modifier = Modifier.height(40.dp))
    Logo()
    Spacer(modifier = Modifier.height(16.dp))
    Text(
        text = "星视界",
        style = MaterialTheme.typography.titleLarge,
        color = MaterialTheme.colorScheme.onBackground,
    )
    Spacer(modifier = Modifier.height(40.dp))

    // 版本号可点击；showBuildTime 为真时附带构建时间。
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = "应用程序版本",
            style = MaterialTheme.typography.bodyMedium,
            color = textSecondary,
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The click handler below forwards to onVersionClick, and showBuildTime is decided by the
        // view model. This function only picks between the two fixed labels.
        val versionLabel = if (uiState.value.showBuildTime) {
            "1.3.8 (1791940832163)"
        } else {
            "1.3.8"
        }
        Text(
            text = versionLabel,
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onBackground,
            modifier = Modifier.clickable { viewModel.onVersionClick() },
        )
    }

    Spacer(modifier = Modifier.height(16.dp))

    // 图片缓存。
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = "图片缓存",
            style = MaterialTheme.typography.bodyMedium,
            color = textSecondary,
        )
        Spacer(modifier = Modifier.height(4.dp))
        // A null size means the value is not known yet and shows the placeholder text. A size of 0
        // is non-null, so it still goes through formatBytes.
        val displaySize = uiState.value.imageCacheSizeBytes
            ?.let { formatBytes(it) }
            ?: "计算中..."
        Text(
            text = displaySize,
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onBackground,
        )
    }

    Spacer(modifier = Modifier.height(16.dp))

    // 视频缓存。
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = "视频缓存",
            style = MaterialTheme.typography.bodyMedium,
            color = textSecondary,
        )
        Spacer(modifier = Modifier.height(4.dp))
        // This follows the same rule as the image cache: null shows the placeholder, and any
        // number is formatted.
        val displaySize = uiState.value.videoCacheSizeBytes
            ?.let { formatBytes(it) }
            ?: "计算中..."
        Text(
            text = displaySize,
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onBackground,
        )
    }

    // weight(1f) takes all leftover height, which pushes the error text and buttons to the bottom.
    // When the content already fills the screen, this spacer shrinks to zero.
    Spacer(modifier = Modifier.weight(1f))

    // The value is copied to a local first because State.value is a getter. The compiler cannot
    // smart-cast it to non-null inside the if.
    val error = uiState.value.errorMessage
    if (error != null) {
        Text(
            text = error,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.error,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
        // This spacer appears only with an error, so the gap above the button grows from 16dp to
        // 32dp.
        Spacer(modifier = Modifier.height(16.dp))
    }

    Spacer(modifier = Modifier.height(16.dp))

    // Tapping this button only opens the dialog. No cache is cleared until the dialog is
    // confirmed.
    OutlinedButton(
        onClick = { showClearCacheDialog.value = true },
        enabled = !uiState.value.isLoading,
        shape = RoundedCornerShape(12.dp),
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
    ) {
        Text("清空缓存")
    }
    // The dialog exists only while the flag is true. Confirming hides it before calling
    // clearCache. Cancel and tapping outside only reset the flag.
    if (showClearCacheDialog.value) {
        AlertDialog(
            onDismissRequest = { showClearCacheDialog.value = false },
            title = { Text("清空图片缓存和视频缓存") },
            text = { Text("清空图片缓存和视频缓存后需要重新加载，确定清空么？") },
            confirmButton = {
                TextButton(
                    onClick = {
                        showClearCacheDialog.value = false
                        viewModel.clearCache()
                    },
                ) { Text("确定") }
            },
            dismissButton = {
                TextButton(onClick = { showClearCacheDialog.value = false }) {
                    Text("取消")
                }
            },
        )
    }

    Spacer(modifier = Modifier.height(16.dp))

    // This button calls deactivate directly, with no dialog. The text entry further down uses
    // forceDeactivate, and only after a confirmation.
    Button(
        onClick = viewModel::deactivate,
        enabled = !uiState.value.isLoading,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = brandRed,
            contentColor = Color.White,
        ),
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
    ) {
        // While loading, a 20dp spinner replaces the label. The button is also disabled, so
        // repeated taps do nothing until isLoading turns false.
        if (uiState.value.isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            Text("注销卡片")
        }
    }

    // 注销账号：纯文字入口，点击后弹出 AlertDialog 二次确认。
    Spacer(modifier = Modifier.height(16.dp))
    Text(
        text = "注销账号",
        style = MaterialTheme.typography.bodyMedium,
        color = textSecondary,
        modifier = Modifier
            .clickable(enabled = !uiState.value.isLoading) {
                showDeactivateDialog.value = true
            },
    )
    // Confirming clears the flag before calling forceDeactivate. Dismissing only clears the flag.
    if (showDeactivateDialog.value) {
        AlertDialog(
            onDismissRequest = { showDeactivateDialog.value = false },
            title = { Text("注销账号") },
            text = { Text("注销账号后所有账号信息都无法再恢复") },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDeactivateDialog.value = false
                        viewModel.forceDeactivate()
                    },
                ) { Text("确定") }
            },
            dismissButton = {
                TextButton(onClick = { showDeactivateDialog.value = false }) {
                    Text("取消")
                }
            },
        )
    }

    // This keeps a fixed bottom margin below the last entry, even after the weighted spacer has
    // shrunk to zero.
    Spacer(modifier = Modifier.height(32.dp))
}

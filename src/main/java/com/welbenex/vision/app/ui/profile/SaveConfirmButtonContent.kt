/*
 * Draws the save dialog's confirm button, which saves the current QR card bitmap. A click first
 * closes the dialog. On Android 9 and below without write-storage permission, it keeps the bitmap
 * in pendingSaveBitmap and launches the permission request instead of saving. Otherwise it calls
 * saveQrCard in a coroutine on the supplied scope.
 */
package com.welbenex.vision.app.ui.profile

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 保存确认对话框确认按钮 */
private class SaveConfirmButtonContent(
    private val context: Context,
    private val savePermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val scope: CoroutineScope,
    private val showSaveConfirm: MutableState<Boolean>,
    private val qrCardBitmap: MutableState<Bitmap?>,
    private val pendingSaveBitmap: MutableState<Bitmap?>
) {
    @Composable
    operator fun invoke() {
        // The dialog closes before the bitmap check, so a click with no bitmap only dismisses it.
        TextButton(
            onClick = {
                var showSaveConfirm = showSaveConfirm
                var qrCardBitmap = qrCardBitmap
                var pendingSaveBitmap = pendingSaveBitmap
                var context = context
                showSaveConfirm.value = false
                val bmp = qrCardBitmap.value ?: return@TextButton
                // Android 9 及以下写入公共相册需要存储权限，先申请再保存
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED
                ) {
                    // The bitmap is stored before the request is launched, so it is held while the
                    // permission prompt is open.
                    pendingSaveBitmap.value = bmp
                    savePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                } else {
                    // The save runs in a coroutine on the given scope, not in the click handler
                    // itself.
                    this@SaveConfirmButtonContent.scope.launch {
                        val ctx = context
                        saveQrCard(ctx, bmp)
                    }
                }
            },
            content = { Text("保存") }
        )
    }
}

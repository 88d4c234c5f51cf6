/*
 * When invoked from a coroutine, saves the given bitmap through saveQrCard using the held context.
 */
package com.welbenex.vision.app.ui.profile

import android.content.Context
import android.graphics.Bitmap

/** 存储权限回调中的保存动作包装 */
private class SavePermissionSaveAction(private val context: Context, private val bitmap: Bitmap) {
    suspend operator fun invoke() {
            saveQrCard(context, bitmap)
        }
}

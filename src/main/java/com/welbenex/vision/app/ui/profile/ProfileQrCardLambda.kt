/*
 * Holds the inputs for the profile QR card and hands them to ProfileQrGenerator when invoked as a
 * suspend function.
 */
package com.welbenex.vision.app.ui.profile

import android.graphics.Bitmap

import androidx.compose.runtime.MutableState

import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.ui.profile.qr.ProfileQrGenerator

/** 生成个人主页二维码名片图片 */
internal class ProfileQrCardLambda(
    private val shareUrl: String,
    private val displayName: String,
    private val current: User,
    private val avatarBitmap: Bitmap,
    private val density: Float,
    private val qrColor: MutableState<Int>,
) {
    /**
     * qrColor is read at call time, so a colour changed between calls applies to the next card.
     */
    suspend operator fun invoke() = ProfileQrGenerator.generateProfileQrCard(
        shareUrl,
        displayName,
        "星视界号: ${current.id}",
        "扫一扫，立即关注我",
        avatarBitmap,
        density,
        qrColor.value,
    )
}

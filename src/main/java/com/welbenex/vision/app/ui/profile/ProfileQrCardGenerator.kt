/*
 * Builds the shareable profile QR card bitmap by passing the share URL as the QR payload, and the
 * user's id behind a fixed label, to ProfileQrGenerator.generateProfileQrCard.
 */
package com.welbenex.vision.app.ui.profile

import android.graphics.Bitmap
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.ui.profile.qr.ProfileQrGenerator

internal class ProfileQrCardGenerator(
    private val shareUrl: String,
    private val displayName: String,
    private val current: User,
    private val avatarBitmap: Bitmap?,
    private val density: Float,
    private val qrColor: Int
) {
    /**
     * Because invoke is suspend, callers must run it in a coroutine, and a null avatarBitmap is
     * passed through unchanged.
     */
    suspend operator fun invoke(): Bitmap = ProfileQrGenerator.generateProfileQrCard(
        qrContent = shareUrl,
        displayName = displayName,
        visionIdText = "星视界号: ${current.id}",
        hintText = "扫描二维码，在星视界找到我",
        avatarBitmap = avatarBitmap,
        density = density,
        qrColor = qrColor
    )
}

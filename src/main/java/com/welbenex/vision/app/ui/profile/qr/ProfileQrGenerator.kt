/*
 * Renders a profile card bitmap: a white card with a QR code centered near the top, an avatar disc
 * over the QR center, and name, id and hint text below. generateProfileQrCard converts the dp
 * constants to pixels, gets a one-bit-per-module ZXing matrix from buildQrMatrix, lets
 * drawQrMatrix paint modules and rounded finder eyes, then calls drawAvatar. All steps draw in
 * order onto one Canvas, so the avatar paints over the modules beneath it.
 */
package com.welbenex.vision.app.ui.profile.qr

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.text.TextPaint
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import kotlin.math.roundToInt

/**
 * 个人信息二维码生成器
 */
object ProfileQrGenerator {

    /**
     * 生成友好的个人信息二维码
     */
    fun generateProfileQrCard(
        qrContent: String,
        displayName: String,
        visionIdText: String,
        hintText: String,
        avatarBitmap: Bitmap?,
        density: Float,
        qrColor: Int
    ): Bitmap {
        // Sizes are dp times density, rounded to whole pixels; at density 2 the card is 600x880,
        // the QR 440, the avatar 112 and the top padding 48.
        val cardWidth = (CARD_WIDTH_DP * density).roundToInt()
        val cardHeight = (CARD_HEIGHT_DP * density).roundToInt()
        val cardRadius = CARD_RADIUS_DP * density
        val qrSize = (QR_SIZE_DP * density).roundToInt()
        val avatarSize = (AVATAR_SIZE_DP * density).roundToInt()
        val paddingTop = (PADDING_TOP_DP * density).roundToInt()

        val bitmap = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // Filling the canvas white first means the rounded rect below leaves no transparent
        // corners.
        canvas.drawColor(Color.WHITE)

        val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
        }
        canvas.drawRoundRect(
            0f, 0f,
            cardWidth.toFloat(), cardHeight.toFloat(),
            cardRadius, cardRadius,
            cardPaint
        )

        val qrMatrix = buildQrMatrix(qrContent, qrSize)
        // Integer division centers the code horizontally: (600 - 440) / 2 = 80 at density 2.
        val qrLeft = (cardWidth - qrSize) / 2
        val qrTop = paddingTop
        drawQrMatrix(canvas, qrMatrix, qrLeft, qrTop, qrSize, qrColor)

        val avatarCenterX = qrLeft + qrSize / 2f
        val avatarCenterY = qrTop + qrSize / 2f
        drawAvatar(
            canvas = canvas,
            avatarBitmap = avatarBitmap,
            centerX = avatarCenterX,
            centerY = avatarCenterY,
            avatarSize = avatarSize
        )

        val namePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#2E2E2E")
            textSize = 28f * density
            textAlign = Paint.Align.CENTER
            isFakeBoldText = true
        }
        val idPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#A8A8A8")
            textSize = 16f * density
            textAlign = Paint.Align.CENTER
        }
        val footerPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#C0C0C0")
            textSize = 18f * density
            textAlign = Paint.Align.CENTER
        }

        val textCenterX = cardWidth / 2f
        // drawText takes a baseline y; at density 2 the name baseline is 48 + 440 + 104 = 592, the
        // id 56 px lower at 648, and the footer 68 px above the card bottom at 812.
        val nameY = qrTop + qrSize + 52f * density
        canvas.drawText(displayName, textCenterX, nameY, namePaint)
        canvas.drawText(visionIdText, textCenterX, nameY + 28f * density, idPaint)
        canvas.drawText(hintText, textCenterX, cardHeight - 34f * density, footerPaint)

        return bitmap
    }

    private fun buildQrMatrix(content: String, size: Int): BitMatrix {
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.MARGIN to 1,
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H
        )
        // A zero size makes the writer return one bit per module; drawQrMatrix scales it to size.
        return MultiFormatWriter().encode(
            content,
            BarcodeFormat.QR_CODE,
            0,
            0,
            hints
        )
    }

    /**
     * Each set module becomes a square of size / min(width, height) pixels, for example 440 / 27 ≈
     * 16.3 for a 25-module code plus a one-module margin on each side. The loop skips the three
     * finder corners, which are then whited out and redrawn by drawFinderEye as rounded eyes.
     */
    private fun drawQrMatrix(
        canvas: Canvas,
        matrix: BitMatrix,
        left: Int,
        top: Int,
        size: Int,
        qrColor: Int
    ) {
        val matrixWidth = matrix.width
        val matrixHeight = matrix.height
        val cell = size.toFloat() / minOf(matrixWidth, matrixHeight)
        // Nine cells cover the one-module margin, the seven-module finder pattern and its
        // one-module separator.
        val finderCell = 9
        // ORing in 0xFF000000 sets the alpha byte to full, so a color passed without alpha still
        // draws opaque.
        val drawColor = qrColor or 0xFF000000.toInt()

        val dotPaint = Paint().apply {
            color = drawColor
            style = Paint.Style.FILL
            // Anti-aliasing is off so module edges stay hard.
            isAntiAlias = false
        }
        val eyeMaskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
        }

        for (y in 0 until matrixHeight) {
            for (x in 0 until matrixWidth) {
                if (!matrix[x, y]) continue
                if (isFinderArea(x, y, matrixWidth, matrixHeight, finderCell)) continue

                val dotLeft = left + x * cell
                val dotTop = top + y * cell
                // The extra 0.5 px on the right and bottom overlaps the next cell, so fractional
                // cell widths leave no hairline gaps between adjacent modules.
                canvas.drawRect(
                    dotLeft,
                    dotTop,
                    dotLeft + cell + 0.5f,
                    dotTop + cell + 0.5f,
                    dotPaint
                )
            }
        }

        // These white squares clear each finder zone, including the half-pixel spill from cells
        // just left of the top-right zone or just above the bottom-left zone.
        val finderFrameSize = finderCell * cell
        canvas.drawRect(
            RectF(
                left.toFloat(),
                top.toFloat(),
                left + finderFrameSize,
                top + finderFrameSize
            ),
            eyeMaskPaint
        )
        canvas.drawRect(
            RectF(
                left + matrixWidth * cell - finderFrameSize,
                top.toFloat(),
                left + matrixWidth * cell,
                top + finderFrameSize
            ),
            eyeMaskPaint
        )
        canvas.drawRect(
            RectF(
                left.toFloat(),
                top + matrixHeight * cell - finderFrameSize,
                left + finderFrameSize,
                top + matrixHeight * cell
            ),
            eyeMaskPaint
        )

        // Eyes start one module in, past the margin; width - 8 places a seven-module eye at
        // modules 19 to 25 of a 27-wide matrix, leaving the last module as margin.
        drawFinderEye(canvas, left + cell, top + cell, cell, drawColor)
        drawFinderEye(canvas, left + (matrixWidth - 8) * cell, top + cell, cell, drawColor)
        drawFinderEye(canvas, left + cell, top + (matrixHeight - 8) * cell, cell, drawColor)
    }

    private fun isFinderArea(
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        finderSize: Int = 9
    ): Boolean {
        // Bottom-right is not tested because a QR code has finder patterns in only three corners.
        return (x < finderSize && y < finderSize) ||
            (x >= width - finderSize && y < finderSize) ||
            (x < finderSize && y >= height - finderSize)
    }

    private fun drawFinderEye(
        canvas: Canvas,
        left: Float,
        top: Float,
        moduleSize: Float,
        color: Int
    ) {
        val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            style = Paint.Style.FILL
        }
        val innerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.WHITE
            style = Paint.Style.FILL
        }

        // A filled 7-module square, a white 5-module square and a filled 3-module core give the
        // ring, gap and core of a finder pattern, each layer with a smaller corner radius.
        val frameRect = RectF(left, top, left + moduleSize * 7, top + moduleSize * 7)
        canvas.drawRoundRect(frameRect, moduleSize * 1.5f, moduleSize * 1.5f, framePaint)

        val innerRect = RectF(
            left + moduleSize,
            top + moduleSize,
            left + moduleSize * 6,
            top + moduleSize * 6
        )
        canvas.drawRoundRect(innerRect, moduleSize, moduleSize, innerPaint)

        val coreRect = RectF(
            left + moduleSize * 2,
            top + moduleSize * 2,
            left + moduleSize * 5,
            top + moduleSize * 5
        )
        canvas.drawRoundRect(coreRect, moduleSize * 0.6f, moduleSize * 0.6f, framePaint)
    }

    private fun drawAvatar(
        canvas: Canvas,
        avatarBitmap: Bitmap?,
        centerX: Float,
        centerY: Float,
        avatarSize: Int
    ) {
        // ringWidth is in raw pixels and is not multiplied by density, so the white border is 8 px
        // at any density.
        val ringWidth = 8f
        val holePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
        }
        val radius = avatarSize / 2f
        // This white disc, 8 px wider in radius than the avatar, hides the QR modules under it and
        // forms the border.
        canvas.drawCircle(centerX, centerY, radius + ringWidth, holePaint)

        if (avatarBitmap == null) {
            val fallbackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.parseColor("#DDDDDD")
            }
            canvas.drawCircle(centerX, centerY, radius, fallbackPaint)
            return
        }

        // The circle drawn into the new layer is a mask: SRC_IN keeps bitmap pixels only where the
        // layer already has the circle, cropping the avatar round before restoreToCount composites
        // the layer onto the card.
        val saveCount = canvas.saveLayer(null, null)
        canvas.drawCircle(centerX, centerY, radius, holePaint)

        val avatarPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        }
        // A null source rect takes the whole bitmap and scales it into the avatar square,
        // stretching it if it is not square.
        canvas.drawBitmap(
            avatarBitmap,
            null,
            RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius),
            avatarPaint
        )
        avatarPaint.xfermode = null
        canvas.restoreToCount(saveCount)
    }

    private const val CARD_WIDTH_DP = 300f
    private const val CARD_HEIGHT_DP = 440f
    private const val CARD_RADIUS_DP = 22f
    private const val QR_SIZE_DP = 220f
    private const val AVATAR_SIZE_DP = 56f
    private const val PADDING_TOP_DP = 24f
}

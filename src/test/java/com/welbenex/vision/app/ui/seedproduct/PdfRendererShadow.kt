package com.welbenex.vision.app.ui.seedproduct

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.awt.Color
import java.awt.RenderingHints
import java.awt.geom.AffineTransform
import java.awt.image.BufferedImage
import java.io.FileInputStream
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Stand-in for Android's PdfRenderer, which Robolectric lacks: Apache PDFBox opens the file and
 * draws each page into the Bitmap (page sizes in points, as Android gives them). Bound by the
 * phone and by HelpDocScreenTest.
 */
@Implements(PdfRenderer::class)
class PdfRendererShadow {
    @RealObject
    private lateinit var real: PdfRenderer
    private lateinit var document: PDDocument

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        // The stream is left open: the descriptor stays the caller's to close.
        document = Loader.loadPDF(FileInputStream(input.fileDescriptor).readBytes())
    }

    @Implementation
    fun getPageCount(): Int = document.numberOfPages

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(
        PdfRenderer.Page::class.java, ClassParameter.from(PdfRenderer::class.java, real), ClassParameter.from(Int::class.java, index),
    )

    @Implementation
    fun close() = document.close()

    @Implements(PdfRenderer.Page::class)
    class Page {
        private lateinit var document: PDDocument
        private var index = 0

        @Implementation
        fun __constructor__(renderer: PdfRenderer, index: Int) {
            document = Shadow.extract<PdfRendererShadow>(renderer).document
            this.index = index
        }

        private fun size(): Pair<Float, Float> {
            val page = document.getPage(index)
            val box = page.cropBox
            return if (page.rotation % 180 == 0) box.width to box.height else box.height to box.width
        }

        @Implementation
        fun getIndex(): Int = index

        @Implementation
        fun getWidth(): Int = size().first.toInt()

        @Implementation
        fun getHeight(): Int = size().second.toInt()

        /** Without a transform the page fills the bitmap, as on Android; drawn over what the bitmap holds. */
        @Implementation
        fun render(bitmap: Bitmap, clip: Rect?, transform: Matrix?, mode: Int) {
            val (w, h) = bitmap.width to bitmap.height
            val drawn = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
            val g = drawn.createGraphics()
            // PDFBox clears the page area to the background first: a clear one keeps the bitmap's pixels.
            g.background = Color(0, true)
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            clip?.let { g.clipRect(it.left, it.top, it.width(), it.height()) }
            if (transform != null) {
                val m = FloatArray(9).also { transform.getValues(it) }
                g.transform(AffineTransform(m[0], m[3], m[1], m[4], m[2], m[5]))
            } else {
                val (pw, ph) = size()
                g.scale(w / pw.toDouble(), h / ph.toDouble())
            }
            PDFRenderer(document).renderPageToGraphics(index, g)
            g.dispose()
            val pixels = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
            val image = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB).apply { setRGB(0, 0, w, h, pixels, 0, w) }
            image.createGraphics().apply { drawImage(drawn, 0, 0, null) }.dispose()
            image.getRGB(0, 0, w, h, pixels, 0, w)
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
            rendered++
        }

        @Implementation
        fun close() = Unit
    }

    companion object {
        var rendered = 0
    }
}

package com.welbenex.vision.app.ui.seedproduct

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Robolectric has no PDF engine: this reads the page count and page size from the file's text
 * (/Count, /MediaBox) and renders nothing, so the help document's page list can be checked.
 */
@Implements(PdfRenderer::class)
class PdfRendererShadow {
    @RealObject
    private lateinit var real: PdfRenderer
    private var pages = 0

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        val text = FileInputStream(input.fileDescriptor).use { String(it.readBytes(), Charsets.ISO_8859_1) }
        require(text.startsWith("%PDF")) { "not a PDF" }
        pages = Regex("/Count (\\d+)").find(text)!!.groupValues[1].toInt()
        size = Regex("/MediaBox \\[0 0 (\\d+) (\\d+)]").find(text)!!.destructured.let { (w, h) -> w.toInt() to h.toInt() }
    }

    @Implementation
    fun getPageCount(): Int = pages

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(
        PdfRenderer.Page::class.java, ClassParameter.from(PdfRenderer::class.java, real), ClassParameter.from(Int::class.java, index),
    )

    @Implementation
    fun close() = Unit

    @Implements(PdfRenderer.Page::class)
    class Page {
        @Implementation
        fun __constructor__(renderer: PdfRenderer, index: Int) = Unit

        @Implementation
        fun getWidth(): Int = size.first

        @Implementation
        fun getHeight(): Int = size.second

        @Implementation
        fun render(bitmap: Bitmap, clip: Rect?, transform: Matrix?, mode: Int) {
            rendered++
        }

        @Implementation
        fun close() = Unit
    }

    companion object {
        var size = 0 to 0
        var rendered = 0
    }
}

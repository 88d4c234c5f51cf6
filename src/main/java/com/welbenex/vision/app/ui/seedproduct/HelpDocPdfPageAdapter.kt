/*
 * Shows each page of a local PDF as a full-width image in a RecyclerView list. The constructor
 * opens the file and the renderer once. Each bind renders its page into a new bitmap whose size
 * comes from the screen width and the first page's shape. The view holder owns that bitmap and
 * recycles it. One lock guards the renderer and its descriptor, so rendering and close() cannot
 * run at the same time. After close(), the item count is zero and renders return null.
 */
package com.welbenex.vision.app.ui.seedproduct

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import java.io.File

internal class HelpDocPdfPageAdapter(pdfFile: File) : RecyclerView.Adapter<HelpDocPdfPageAdapter.PageViewHolder>() {
    private val renderLock = Any()
    private var parcelFileDescriptor: ParcelFileDescriptor? = null
    private var pdfRenderer: PdfRenderer? = null
    private var pageCount: Int = 0
    /**
     * Height divided by width of page 0, applied to every page; an A4 page of 595x842 points gives
     * about 1.415. It stays 1 when the document has no pages.
     */
    private var pageAspectRatio: Float = 1f

    init {
        openRenderer(pdfFile)
    }

    private fun openRenderer(pdfFile: File) {
        synchronized(renderLock) {
            // Opened before the try so the catch can close it if the renderer fails or page 0
            // cannot be read.
            val descriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY)
            try {
                val renderer = PdfRenderer(descriptor)
                parcelFileDescriptor = descriptor
                pdfRenderer = renderer
                pageCount = renderer.pageCount
                if (pageCount > 0) {
                    renderer.openPage(0).use { page ->
                        pageAspectRatio = page.height.toFloat() / page.width.toFloat()
                    }
                }
            } catch (e: Exception) {
                // Undoes any partial setup so nothing stays open, then rethrows so the constructor
                // fails.
                pdfRenderer?.close()
                pdfRenderer = null
                descriptor.close()
                parcelFileDescriptor = null
                pageCount = 0
                throw e
            }
        }
    }

    /**
     * A second call does nothing, because both fields are set to null.
     */
    fun close() {
        synchronized(renderLock) {
            pdfRenderer?.close()
            pdfRenderer = null
            parcelFileDescriptor?.close()
            parcelFileDescriptor = null
            pageCount = 0
        }
    }

    override fun getItemCount(): Int = pageCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val imageView =
            ImageView(parent.context).apply {
                layoutParams =
                    RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                adjustViewBounds = true
                scaleType = ImageView.ScaleType.FIT_CENTER
                setBackgroundColor(Color.WHITE)
            }
        return PageViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val displayMetrics = holder.itemView.resources.displayMetrics
        val targetWidth = displayMetrics.widthPixels
        // A 1080 px wide screen with ratio 1.415 gives 1528 px. The result is at least 1, so
        // createBitmap never gets a zero height.
        val targetHeight = (targetWidth * pageAspectRatio).toInt().coerceAtLeast(1)
        holder.imageView.layoutParams =
            RecyclerView.LayoutParams(targetWidth, targetHeight)
        // Rendering runs synchronously inside the bind call.
        holder.bindBitmap(renderPage(position, targetWidth, targetHeight))
    }

    override fun onViewRecycled(holder: PageViewHolder) {
        // Frees the page bitmap when the row goes back to the pool, so it does not keep its pixel
        // memory.
        holder.releaseBitmap()
        super.onViewRecycled(holder)
    }

    private fun renderPage(index: Int, width: Int, height: Int): Bitmap? {
        synchronized(renderLock) {
            // Returns null after close() or for an out-of-range index; the holder then shows an
            // empty image.
            val renderer = pdfRenderer ?: return null
            if (index !in 0 until renderer.pageCount) return null
            val bitmap =
                Bitmap.createBitmap(
                    width,
                    height,
                    Bitmap.Config.ARGB_8888,
                )
            // Filling white first keeps transparent areas of the page from showing as black.
            bitmap.eraseColor(Color.WHITE)
            // PdfRenderer allows only one open page at a time, so use closes this page before the
            // bitmap is returned.
            renderer.openPage(index).use { page ->
                page.render(
                    bitmap,
                    null,
                    null,
                    PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY,
                )
            }
            return bitmap
        }
    }

    class PageViewHolder(
        val imageView: ImageView,
    ) : RecyclerView.ViewHolder(imageView) {
        private var bitmap: Bitmap? = null

        fun bindBitmap(newBitmap: Bitmap?) {
            // Recycles the previous bitmap first, so rebinding a holder does not leak its old
            // page.
            releaseBitmap()
            bitmap = newBitmap
            imageView.setImageBitmap(newBitmap)
        }

        fun releaseBitmap() {
            // Detaches the bitmap from the view before recycling it, so the view never draws a
            // recycled bitmap.
            imageView.setImageBitmap(null)
            bitmap?.recycle()
            bitmap = null
        }
    }
}

/*
 * Separates an image picked on the device, held as a Uri, from one held by remote URL.
 */
package com.welbenex.vision.app.data.model

import android.net.Uri

sealed class EditableImageItem {
    data class Local(val uri: Uri) : EditableImageItem()
    data class Remote(val url: String, val mediaId: Int? = null) : EditableImageItem()
}

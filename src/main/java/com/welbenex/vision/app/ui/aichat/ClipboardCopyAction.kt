/*
 * Copies a given text to the system clipboard as plain text under a fixed label and confirms with
 * a short toast; instances serve as plain (String) -> Unit callbacks.
 */
package com.welbenex.vision.app.ui.aichat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

internal class ClipboardCopyAction(private val context: Context) : (String) -> Unit {
    override fun invoke(text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE)
                as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("AI回复", text))
        Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
    }
}

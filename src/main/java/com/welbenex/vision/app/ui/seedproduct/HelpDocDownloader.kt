/*
 * Fetches a URL as a byte stream; failures surface as IOException.
 */
package com.welbenex.vision.app.ui.seedproduct

import java.io.IOException
import java.io.InputStream

interface HelpDocDownloader {
    @Throws(IOException::class)
    fun download(url: String): InputStream
}

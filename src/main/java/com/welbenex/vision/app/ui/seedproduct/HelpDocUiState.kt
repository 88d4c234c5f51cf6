/*
 * Help screen state; it starts loading with neither a PDF nor an error.
 */
package com.welbenex.vision.app.ui.seedproduct

import java.io.File

data class HelpDocUiState(
    val loading: Boolean = true,
    val pdfFile: File? = null,
    val error: String? = null,
)

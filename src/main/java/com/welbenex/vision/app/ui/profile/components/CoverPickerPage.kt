/*
 * Enumerates the two pages the cover picker can show: Source and Presets.
 */
package com.welbenex.vision.app.ui.profile.components

enum class CoverPickerPage {
    Source,
    Presets,
}

/*
 * Holds a saved button position: the dock side string and the vertical ratio.
 */
package com.welbenex.vision.app.data.store

data class AiFabSavedPosition(
    val dockSide: String,
    val yRatio: Float,
)

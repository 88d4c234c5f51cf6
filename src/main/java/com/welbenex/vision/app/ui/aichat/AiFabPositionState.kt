package com.welbenex.vision.app.ui.aichat

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Holds the FAB's horizontal dock edge and vertical position as a ratio of
 * available height between safe top/bottom limits.
 */
class AiFabPositionState(
    initialSide: AiFabDockSide = AiFabDockSide.Right,
    initialYRatio: Float? = null,
) {
    var dockSide by mutableStateOf(initialSide)
    /**
     * Null until an initial ratio is given or a drag ends; drag ends always write a value in 0..1.
     */
    var yRatio by mutableStateOf<Float?>(initialYRatio)
}

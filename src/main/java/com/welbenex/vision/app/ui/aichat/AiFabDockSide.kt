package com.welbenex.vision.app.ui.aichat

/**
 * Which horizontal edge of the screen the FAB is docked to. The FAB snaps
 * to the nearest edge after dragging.
 */
enum class AiFabDockSide {
    /**
     * Set when a drag ends, from the FAB's horizontal center.
     */
    Left,
    Right
}

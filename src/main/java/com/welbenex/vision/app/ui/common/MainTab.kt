/*
 * Three fixed tab identifiers, whose declaration order sets their ordinals.
 */
package com.welbenex.vision.app.ui.common

enum class MainTab {
    FOLLOW,
    DISCOVER,
    LIVE,
}

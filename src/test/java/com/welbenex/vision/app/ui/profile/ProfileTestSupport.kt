package com.welbenex.vision.app.ui.profile

import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import org.robolectric.Shadows.shadowOf

/**
 * Waits for [condition], running the main looper between checks: a view model's coroutine resumes there after its
 * request, which compose's own waitUntil does not always let happen.
 */
fun ComposeContentTestRule.settle(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        waitForIdle()
        Thread.sleep(20)
    }
}

/** Waits until [text] is (or is no longer) on screen. */
fun ComposeContentTestRule.settleText(text: String, present: Boolean = true) =
    settle { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() == present }

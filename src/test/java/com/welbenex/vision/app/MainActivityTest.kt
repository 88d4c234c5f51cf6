package com.welbenex.vision.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    companion object {
        init { BackendServer.startOnce() }
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun firstRunShowsThePrivacyGate() {
        compose.waitUntil(10_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("同意")).fetchSemanticsNodes().isNotEmpty() }
        println("DBG " + compose.onRoot().printToString())
    }
}

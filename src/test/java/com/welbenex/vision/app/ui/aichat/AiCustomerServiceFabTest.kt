/*
 * Checks the floating AI customer-service button: a tap expands it, a second control opens the
 * chat, and a drag docks it to a side that is saved in AiFabPositionStore and mirrored in the
 * AiFabPositionState passed in. A second test checks the route filter that decides on which
 * destinations the button appears, null included.
 */
package com.welbenex.vision.app.ui.aichat

import android.app.Application
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.data.store.AiFabPositionStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AiCustomerServiceFabTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun fabExpandsOpensTheChatAndDocksWhereItIsDraggedKeepingThePosition() {
        // Initialized before composing because the drag saves through this store.
        AiFabPositionStore.initialize(ApplicationProvider.getApplicationContext())
        val position = AiFabPositionState()
        var opened = 0
        rule.setContent { AiCustomerServiceFab(onOpenChat = { opened++ }, modifier = Modifier.fillMaxSize(), positionState = position) }

        // The first tap only expands; the open control appears after it.
        rule.onNodeWithContentDescription("展开 AI 客服").performClick()
        rule.onNodeWithContentDescription("打开 AI 客服").performClick()
        assertEquals(1, opened)

        // Dragged from the right edge into the left half and released: docks left, and the store keeps it.
        rule.onNodeWithContentDescription("展开 AI 客服").performTouchInput {
            // swipe takes positions in the button's own coordinates, so the end point (−600, −300)
            // lies left of and above it, across into the left half of the screen over 400 ms.
            swipe(Offset(width * 0.25f, height / 2f), Offset(-600f, -300f), durationMillis = 400)
        }
        // Saving happens after release, so the test waits until the store returns a position.
        rule.waitUntil(5_000) { runBlocking { AiFabPositionStore.getPosition() } != null }
        val saved = runBlocking { AiFabPositionStore.getPosition() }!!
        assertEquals(AiFabDockSide.Left, position.dockSide)
        assertEquals("left", saved.dockSide)
        // The stored ratio must match the in-memory state within 0.001.
        assertEquals(position.yRatio!!, saved.yRatio, 0.001f)
        assertTrue(saved.yRatio < 1f)
    }

    @Test
    fun fabShowsOnlyOnTheHomeTabs() {
        assertTrue(listOf("home", "discover", "live_list").all(::shouldShowAiCustomerServiceFab))
        // A null route must also hide the button.
        assertFalse(listOf("profile", "ai_chat", null).any(::shouldShowAiCustomerServiceFab))
    }
}

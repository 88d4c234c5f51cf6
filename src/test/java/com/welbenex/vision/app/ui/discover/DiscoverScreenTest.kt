/*
 * Runs the discover route inside a real NavHost on seeded feed data and checks where taps on feed
 * posts lead. setUp seeds the feed before composing and keeps the NavHostController that the
 * composition creates, so each test can read the destination through top(). chooseTag must run
 * after the first feed has loaded. It taps a tag tab and waits until a post from outside that tag
 * has left the grid, so later waits only see the filtered feed.
 */
package com.welbenex.vision.app.ui.discover

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.navigation.discoverScreen
import com.welbenex.vision.app.ui.detailRoutes
import com.welbenex.vision.app.ui.feedGrid
import com.welbenex.vision.app.ui.startFeedTest
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import com.welbenex.vision.app.ui.top
import com.welbenex.vision.app.ui.waitForFeedLoad
import com.welbenex.vision.app.ui.waitForPost
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The 1600dp height qualifier gives a tall screen, so more of the feed is on screen at once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "h1600dp")
class DiscoverScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private lateinit var nav: NavHostController

    @Before
    fun setUp() {
        // Seeding runs before setContent, so the screen's first load sees the seeded data.
        startFeedTest(ApplicationProvider.getApplicationContext())
        compose.setContent {
            StarVisionTheme {
                // nav is assigned during composition, and the tests only read it after setContent
                // has run.
                nav = rememberNavController()
                NavHost(nav, startDestination = "discover") {
                    composable("discover") { discoverScreen({}, nav, mutableStateOf(false), it) }
                    detailRoutes()
                }
            }
        }
    }

    /** Picks a tag tab once the first feed has loaded and waits until the feed holds no post of [gone] (a post outside that tag). */
    private fun chooseTag(tag: String, gone: String) {
        compose.waitForFeedLoad()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(tag) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        // The tag's text can also appear on post cards inside the grid, so the click only targets
        // nodes with no feedGrid ancestor.
        compose.onNode(hasText(tag) and hasClickAction() and !hasAnyAncestor(feedGrid)).performClick()
        // Without this wait, the next waitForPost could match a post still left from the
        // unfiltered feed.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(gone) and hasAnyAncestor(feedGrid)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun choosingATagShowsItsPostsAndAPostOpensItsDetail() {
        compose.waitForPost("海边的傍晚")
        chooseTag("美食", gone = "海边的傍晚")
        compose.waitForPost("周末早午餐")
        compose.onNodeWithText("周末早午餐").performClick()
        compose.waitForIdle()
        // top() gives the route pattern and its arguments; post 2 must open post_detail with
        // postId 2.
        assertEquals("post_detail/{postId}?from={from}" to "2", nav.top().let { it.first to it.second["postId"] })
    }

    @Test
    fun aVideoPostOpensVideoDetailWithTheLoadedVideosAndTheTag() {
        compose.waitForPost("周末早午餐")
        chooseTag("旅行", gone = "周末早午餐")
        compose.waitForPost("城市夜景")
        compose.onNodeWithText("城市夜景").performClick()
        compose.waitForIdle()
        val (route, args) = nav.top()
        assertEquals(true, route!!.startsWith("video_detail/"))
        // A video post keeps its origin and tag, with tag id 1 and its name, so the video detail
        // can page within the same tag.
        assertEquals(listOf("5", "discover", "1", "旅行"), listOf(args["postId"], args["from"], args["tagId"], args["tagName"]))
        // initialPostIds is a comma-separated list; it only has to contain the tapped post 5, not
        // to equal it.
        assertEquals(true, args["initialPostIds"]!!.split(",").contains("5"))
    }
}

/*
 * Runs the home route with the following feed in a NavHost and checks its content, the drawer's
 * user filter and where post taps lead. show seeds the data for a phone, or for no user when it is
 * null, and only then composes. The tests then read the NavHostController kept from the
 * composition. The seeded user follows two users, whose posts both show until the drawer narrows
 * the feed to one of them.
 */
package com.welbenex.vision.app.ui.following

import android.app.Application
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.navigation.homeScreen
import com.welbenex.vision.app.ui.detailRoutes
import com.welbenex.vision.app.ui.feedGrid
import com.welbenex.vision.app.ui.startFeedTest
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import com.welbenex.vision.app.ui.top
import com.welbenex.vision.app.ui.waitForFeedLoad
import com.welbenex.vision.app.ui.waitForPost
import com.welbenex.vision.app.ui.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "h1600dp")
class FollowingScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private lateinit var nav: NavHostController

    /**
     * A null phone starts the data signed out; any other value signs that seeded user in.
     */
    private fun show(phone: String?) {
        startFeedTest(ApplicationProvider.getApplicationContext(), phone)
        compose.setContent {
            StarVisionTheme {
                val scope = rememberCoroutineScope()
                nav = rememberNavController()
                NavHost(nav, startDestination = "home") {
                    composable("home") { homeScreen(scope, nav, it) }
                    detailRoutes()
                }
            }
        }
    }

    @Test
    fun theFeedShowsFollowedUsersPostsAndChoosingOneInTheDrawerFiltersIt() {
        // 林小夏 follows 周远山 (posts 2, 5) and 吴一帆 (post 6)
        show("13800000001")
        compose.waitForPost("今日穿搭")
        compose.waitForPost("周末早午餐")
        // Matches the followed user's clickable name, which can appear both in the feed and in the
        // drawer.
        val user = hasText("吴一帆") and hasClickAction()
        // The count before the drawer opens is a baseline; the drawer's own entry makes the count
        // grow past it.
        val outsideTheDrawer = compose.onAllNodes(user).fetchSemanticsNodes().size
        // Opens the drawer through its content description, which is written as a Unicode escape.
        compose.onNodeWithContentDescription("\u83dc\u5355").performClick()
        // the drawer's header shows before its list has loaded
        compose.waitUntil(10_000) { compose.onAllNodes(user).fetchSemanticsNodes().size > outsideTheDrawer }
        // Clicks the last match, which is taken to be the entry the drawer added.
        compose.onAllNodes(user).onLast().performClick()
        // The filter counts as applied once the other followed user's name has left the grid.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("周远山") and hasAnyAncestor(feedGrid)).fetchSemanticsNodes().isEmpty() }
        compose.waitForPost("今日穿搭")
        compose.onNodeWithText("今日穿搭").performClick()
        compose.waitForIdle()
        // Post 6 belongs to the chosen user, so its detail route must carry postId 6.
        assertEquals("post_detail/{postId}?from={from}" to "6", nav.top().let { it.first to it.second["postId"] })
    }

    @Test
    fun aVideoPostOpensVideoDetailFromTheFollowingFeed() {
        show("13800000001")
        compose.waitForPost("城市夜景")
        // Waits for the whole load and not just for this one post before tapping.
        compose.waitForFeedLoad()
        compose.onNodeWithText("城市夜景").performClick()
        compose.waitForIdle()
        val (route, args) = nav.top()
        assertEquals(true, route!!.startsWith("video_detail/"))
        // The origin is following, and no tag arguments are checked on this path.
        assertEquals(listOf("5", "following"), listOf(args["postId"], args["from"]))
        assertEquals(true, args["initialPostIds"]!!.split(",").contains("5"))
    }

    @Test
    fun loggedOutTheFeedAsksToLogIn() {
        show(null)
        // With no user signed in, the feed shows a prompt to log in instead of posts.
        compose.waitForText("登录后查看关注")
    }
}

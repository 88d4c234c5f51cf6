/*
 * Runs the my_post_footprints route and checks that a post the seeded user viewed is listed and
 * opens its detail. It also checks that a signed-out visit calls the login callback. show seeds
 * the data for user 1 or for no user. It hands the route the same signed-in flag, so the seeded
 * session and the flag always agree.
 */
package com.welbenex.vision.app.ui.footprints

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.navigation.myPostFootprintsScreen
import com.welbenex.vision.app.ui.detailRoutes
import com.welbenex.vision.app.ui.startFeedTest
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import com.welbenex.vision.app.ui.top
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PostFootprintsScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private lateinit var nav: NavHostController
    /**
     * Set only by the login callback given to the route; the signed-out test expects it to be
     * true.
     */
    private var loginAsked = false

    /** The my_post_footprints route of the table, for 林小夏 (user 1) or signed out. */
    private fun show(loggedIn: Boolean) {
        // The phone signs user 1 in; null leaves the seeded data signed out.
        startFeedTest(ApplicationProvider.getApplicationContext(), if (loggedIn) "13800000001" else null)
        compose.setContent {
            StarVisionTheme {
                nav = rememberNavController()
                NavHost(nav, startDestination = "my_post_footprints") {
                    composable("my_post_footprints") {
                        // The signed-in state is given as loggedIn, which matches whether a phone
                        // was seeded.
                        myPostFootprintsScreen({ loginAsked = true }, nav, mutableStateOf<Boolean?>(loggedIn), it)
                    }
                    detailRoutes()
                }
            }
        }
    }

    @Test
    fun theViewedPostIsListedAndOpensItsDetail() {
        // 林小夏 viewed 周末早午餐 (post 2) in the seed
        show(loggedIn = true)
        // Waits up to 10 s for the seeded viewed post, because the list loads asynchronously.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("周末早午餐")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("周末早午餐").performClick()
        compose.waitForIdle()
        val (route, args) = nav.top()
        assertEquals("post_detail/{postId}?from={from}", route)
        // The from argument is my_footprints, so the detail knows which list opened it.
        assertEquals(listOf("2", "my_footprints"), listOf(args["postId"], args["from"]))
    }

    @Test
    fun signedOutTheRouteAsksToLogIn() {
        show(loggedIn = false)
        // The test only waits for idle, with no network wait, so the callback has to fire during
        // the screen's first pass.
        compose.waitForIdle()
        assertTrue(loginAsked)
    }
}

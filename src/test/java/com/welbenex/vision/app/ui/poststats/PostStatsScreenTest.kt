/*
 * Checks the post statistics route against the app's API with user 1 signed in. Setup builds a
 * NavHost with an empty start page and registers post_stats through the route's own argument
 * builders and wrapper. It declares user_profile with an empty body, so a click is checked by the
 * back stack alone. Each test navigates with open() and then waits up to 10 seconds for texts that
 * only loaded data can show.
 */
package com.welbenex.vision.app.ui.poststats

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.navigation.postStatsMetricArg
import com.welbenex.vision.app.navigation.postStatsPostIdArg
import com.welbenex.vision.app.navigation.postStatsScreen
import com.welbenex.vision.app.ui.detailRoutes
import com.welbenex.vision.app.ui.startFeedTest
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import com.welbenex.vision.app.ui.top
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PostStatsScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private lateinit var nav: NavHostController

    /** 林小夏 (user 1) signed in; the post_stats route of the table, reached from an empty start page. */
    @Before
    fun show() {
        startFeedTest(ApplicationProvider.getApplicationContext(), "13800000001")
        compose.setContent {
            StarVisionTheme {
                nav = rememberNavController()
                NavHost(nav, startDestination = "home") {
                    composable("home") {}
                    composable("post_stats/{postId}?metric={metric}", listOf(
                        navArgument("postId") { postStatsPostIdArg(this) },
                        navArgument("metric") { postStatsMetricArg(this) },
                    )) { postStatsScreen({}, nav, mutableStateOf<Boolean?>(true), it) }
                    composable("user_profile/{userId}?collectionId={collectionId}", listOf(
                        navArgument("userId") { type = NavType.StringType },
                        navArgument("collectionId") { type = NavType.IntType; defaultValue = 0 },
                    )) {}
                    detailRoutes()
                }
            }
        }
    }

    /**
     * Runs on the UI thread after show() has set content, so nav is already assigned.
     */
    private fun open(route: String) = compose.runOnUiThread { nav.navigate(route) }

    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        // Passes on any number of matches above zero, unlike onNodeWithText, which demands exactly
        // one.
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun theLikesListOfMyPostShowsWhoLikedItAndEachMetricHasItsList() {
        // Post 1 of 林小夏 is liked by 周远山 and 陈木木 and commented by 周远山 in the seed
        open("post_stats/1?metric=likes")
        waitForText("海边的傍晚")
        waitForText("陈木木")
        // The metric switch is matched by its text together with a click action, so plain labels
        // with the same words are not picked.
        compose.onNode(hasText("评论") and hasClickAction()).performClick()
        waitForText("这片云绝了！")
        compose.onNodeWithText("周远山").performClick()
        compose.waitForIdle()
        // Only the route pattern and userId are compared; the commenter on post 1 is user 2 in the
        // seed data.
        assertEquals("user_profile/{userId}?collectionId={collectionId}" to "2", nav.top().let { it.first to it.second["userId"] })
    }

    @Test
    fun statsOfSomeoneElsesPostAreRefused() {
        // Post 2 does not belong to user 1, so the screen must show the refusal text rather than
        // any data; the test passes on that text alone.
        open("post_stats/2")
        waitForText("只能查看自己作品的数据")
    }
}

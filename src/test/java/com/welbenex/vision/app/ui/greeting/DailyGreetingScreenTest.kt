/*
 * Drives the daily greeting route through the cover, the ad, the video page and its bottom bar. It
 * checks the results against the API through ApiClient and against captured console output. open
 * seeds the data and composes a small NavHost, then navigates to the greeting with a given id.
 * playPastTheCover has to run before any tap meant for the page underneath. Server state is read
 * again with post() before and after each action, so the checks compare changes rather than fixed
 * values.
 */
package com.welbenex.vision.app.ui.greeting

import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.navigation.dailyGreetingIdArg
import com.welbenex.vision.app.navigation.dailyGreetingScreen
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.ui.startFeedTest
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DailyGreetingScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private lateinit var nav: NavHostController
    /**
     * A getter, so every use reads the current application context.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Read on each use, so calls go through whatever ApiClient holds after startFeedTest.
     */
    private val api get() = ApiClient.apiService

    /** Opens daily_greeting?greetingId=[id] through its route wrapper; user 3 is signed in unless [phone] is null. */
    private fun open(id: Int, phone: String? = "13800000003") {
        startFeedTest(context, phone)
        compose.setContent {
            StarVisionTheme {
                nav = rememberNavController()
                NavHost(nav, startDestination = "home") {
                    composable("home") {}
                    composable("login") {}
                    composable("discover") {}
                    // greetingId is a query argument that dailyGreetingIdArg configures; the other
                    // routes are empty targets to check navigation.
                    composable("daily_greeting?greetingId={greetingId}", listOf(navArgument("greetingId") { dailyGreetingIdArg(this) })) {
                        // The login callback navigates to login; the signed-in flag is true
                        // whenever a phone was given.
                        dailyGreetingScreen({ nav.navigate("login") }, nav, mutableStateOf(phone != null), it)
                    }
                }
            }
        }
        // Navigates only after the first composition has settled, so the graph is set up when the
        // route is opened.
        compose.runOnIdle { nav.navigate("daily_greeting?greetingId=$id") }
    }

    /**
     * With present = false, it waits for the text to disappear instead of appear.
     */
    private fun waitFor(text: String, present: Boolean = true) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() == present
    }

    /** Plays past the cover, so the page under it takes the taps. */
    private fun playPastTheCover() {
        waitFor("早安，新的一天")
        compose.onNodeWithContentDescription("开始播放").performClick()
        // The cover is gone once its play button no longer exists.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("开始播放")).fetchSemanticsNodes().isEmpty() }
    }

    /**
     * Reads greeting 1's current video post from the API and fails if the call errors or the data
     * is null.
     */
    private fun post() = runBlocking { api.getDailyGreetingCurrent(1) }.getOrThrow().data!!.videoPost!!

    /** Taps the bottom bar's [index]th button beside the comment input (0 like, 1 favourite). */
    private fun tapAction(index: Int) =
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("写点什么...")))[index].performClick()

    @Test
    fun theCoverGivesWayToTheSkippableAdAndThenTheVideo() {
        open(1)
        playPastTheCover()
        waitFor("广告 5s")
        // The ad countdown runs on the compose test clock, so moving it 5000 ms shows the skip
        // button without real waiting.
        compose.mainClock.advanceTimeBy(5_000)
        waitFor("跳过广告")
        compose.onNodeWithText("跳过广告").performClick()
        waitFor("跳过广告", present = false)
        // Fails if no node with the greeting's text can be scrolled to, which shows the video page
        // is there.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("早安！今天也打卡了。"))
    }

    @Test
    fun likeFavouriteAndCommentReachThePost() {
        open(1)
        playPastTheCover()
        val before = post()
        tapAction(0)
        // Compares against the state before the tap, so the test passes whatever state the seed
        // starts in.
        compose.waitUntil(10_000) { post().isLiked != before.isLiked }
        tapAction(1)
        compose.waitUntil(10_000) { post().isCollected != before.isCollected }

        compose.onNodeWithText("写点什么...").performClick()
        compose.onNodeWithText("发送").performClick()
        // Sending an empty comment only shows a toast, and the comment dialog stays open.
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "评论不能为空" }
        compose.onNodeWithText("发表评论").assertExists()
        compose.onNode(hasSetTextAction()).performTextInput("早安，打卡第一天")
        compose.onNodeWithText("发送").performClick()
        waitFor("发表评论", present = false)
        // A null comment count is treated as 0; exactly one comment must be added.
        compose.waitUntil(10_000) { post().commentCount == (before.commentCount ?: 0) + 1 }
        assertTrue(runBlocking { api.getPostComments(before.id, 1, 20) }.getOrThrow().data!!.data.any { it.content == "早安，打卡第一天" })
    }

    @Test
    fun aWeChatShareReportsTheCheckInAndCopyingTheLinkDoesNot() {
        // Registers the share target's package with the Robolectric package manager, so the app
        // sees it as installed.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val out = ByteArrayOutputStream()
        val console = System.out
        // Check-in reports are seen by capturing System.out; autoflush makes each line readable at
        // once.
        System.setOut(PrintStream(out, true))
        try {
            open(1)
            playPastTheCover()
            compose.onNodeWithContentDescription("分享").performClick()
            compose.onNodeWithText("复制链接").performClick()
            compose.onNodeWithContentDescription("分享").performClick()
            compose.onNodeWithText("微信好友").performClick()
            compose.waitUntil(10_000) { out.toString().contains("daily_greeting_checkin") }
        } finally {
            // Restores the console even if a step fails, so later tests still print normally.
            System.setOut(console)
        }
        val reports = out.toString().lines().filter { it.contains("daily_greeting_checkin") }
        // Exactly one report: copying the link must add none, and the share must add only one.
        assertEquals(1, reports.size)
        // The report line doubles as the assertion message, and it must name user 3 and the share
        // channel.
        assertTrue(reports[0], reports[0].contains("by user 3") && reports[0].contains("wechat_session"))
    }

    @Test
    fun signedOutTheScreenSendsToLogin() {
        open(1, phone = null)
        // With no phone, the screen calls its login callback, which navigates to login.
        compose.waitUntil(10_000) { nav.currentDestination?.route == "login" }
    }
}

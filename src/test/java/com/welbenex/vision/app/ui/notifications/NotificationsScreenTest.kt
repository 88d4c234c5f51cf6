/*
 * Drives the notifications route under Robolectric against the app's API, with user 1 receiving
 * three notifications from one new user. The other routes in the NavHost have empty bodies, so a
 * click is judged only by the route pattern and arguments left on top of the back stack. Whether a
 * notification was marked read is checked on the server through fanUnread, so each test waits
 * until the API reflects its click.
 */
package com.welbenex.vision.app.ui.notifications

import android.app.Application
import android.content.Context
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
import com.welbenex.vision.app.navigation.notificationsScreen
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.ui.detailRoutes
import com.welbenex.vision.app.ui.registerAndSignIn
import com.welbenex.vision.app.ui.startAuthTest
import com.welbenex.vision.app.ui.startFeedTest
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import com.welbenex.vision.app.ui.top
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationsScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private lateinit var nav: NavHostController
    private val api get() = ApiClient.apiService
    /**
     * Nickname the tests expect for the registered user; every lookup of that user's notifications
     * filters on it.
     */
    private lateinit var fan: String

    /** A new user follows 林小夏 (user 1), likes and comments on her post 1; then she signs in and opens the notifications route. */
    @Before
    fun show() {
        val context: Context = ApplicationProvider.getApplicationContext()
        startAuthTest(context)
        fan = "用户" + registerAndSignIn().takeLast(4)
        // Order matters: these calls are made while the new user is signed in, before the switch
        // to user 1, so user 1 is the receiver; getOrThrow fails setup at once if any call is
        // refused.
        runBlocking {
            api.followUser(1).getOrThrow()
            api.likePost(1).getOrThrow()
            api.addComment(1, "好看").getOrThrow()
        }
        startFeedTest(context, "13800000001")
        compose.setContent {
            StarVisionTheme {
                nav = rememberNavController()
                NavHost(nav, startDestination = "notifications") {
                    composable("notifications") { notificationsScreen(nav, it) }
                    // Empty bodies: the route only has to exist so the screen's navigate call
                    // resolves, and its pattern is what the test compares.
                    composable("user_profile/{userId}?collectionId={collectionId}", listOf(
                        navArgument("userId") { type = NavType.StringType },
                        navArgument("collectionId") { type = NavType.IntType; defaultValue = 0 },
                    )) {}
                    composable("post_stats/{postId}?metric={metric}", listOf(
                        navArgument("postId") { type = NavType.StringType },
                        navArgument("metric") { type = NavType.StringType; nullable = true },
                    )) {}
                    detailRoutes()
                }
            }
        }
        // Three nodes with the nickname means all three notifications are listed, so no test
        // clicks before the list has loaded.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(fan)).fetchSemanticsNodes().size == 3 }
    }

    /** Unread flags of the fan's notifications, by type. */
    private fun fanUnread() = runBlocking {
        // Maps each type to true while unread; e.g. once the follow notification is opened, the
        // follow entry turns false. associate keeps the last entry if a type repeats.
        api.getNotifications(1, 50).getOrThrow().data!!.data
            .filter { it.sender?.nickname == fan }.associate { it.type to !it.isRead }
    }

    @Test
    fun openingANotificationMarksItReadAndOpensItsUserOrThePostsStats() {
        // Nickname and action text together single out one of the three rows from the same sender.
        compose.onNode(hasText(fan) and hasText("关注了你")).performClick()
        compose.waitForIdle()
        val (route, args) = nav.top()
        assertEquals("user_profile/{userId}?collectionId={collectionId}", route)
        // The expected id is read from the sender of the fan's notifications, so it matches
        // whatever id the server assigned at registration.
        assertEquals(fanId(), args["userId"])
        compose.waitUntil(10_000) { fanUnread()["follow"] == false }

        for ((text, metric) in listOf("赞了你的作品" to "likes", "评论了你的作品" to "comments")) {
            // Returns to the list, keeping the notifications entry (inclusive is false), before
            // each click; it runs on the UI thread, where the controller lives.
            compose.runOnUiThread { nav.popBackStack("notifications", false) }
            compose.onNode(hasText(fan) and hasText(text)).performClick()
            compose.waitForIdle()
            // Only postId and metric are compared; both notifications open post 1's stats, with
            // likes or comments as the metric.
            assertEquals("post_stats/{postId}?metric={metric}" to mapOf("postId" to "1", "metric" to metric),
                nav.top().let { it.first to it.second.filterKeys { k -> k == "postId" || k == "metric" } })
        }
        compose.waitUntil(10_000) { fanUnread()["like"] == false }
    }

    @Test
    fun markAllReadClearsEveryUnreadNotification() {
        assertTrue(fanUnread().values.all { it })
        compose.onNodeWithText("全部已读").performClick()
        compose.waitUntil(10_000) {
            // Checks every notification on the fetched page, not only the fan's, so none may be
            // left unread.
            runBlocking { api.getNotifications(1, 50).getOrThrow().data!!.data.none { !it.isRead } }
        }
    }

    private fun fanId() = runBlocking {
        api.getNotifications(1, 50).getOrThrow().data!!.data.first { it.sender?.nickname == fan }.sender!!.id.toString()
    }
}

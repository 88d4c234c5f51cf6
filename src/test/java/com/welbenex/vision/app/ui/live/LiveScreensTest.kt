/*
 * Runs the live list and live room routes in a NavHost on an activity, so tests can reach both
 * Compose nodes and the room's RecyclerView and players. start seeds the data and sets up
 * LiveListStore. open composes the graph and can push one route on top of the list. The room pages
 * through PendingLiveList, so tests that open a room directly fill that list first. Results are
 * checked against fresh API reads, the screens' ViewModels and the players found in the view tree.
 * settled idles the main looper between polls for state that it updates.
 */
package com.welbenex.vision.app.ui.live

import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.Player
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.data.store.LiveListStore
import com.welbenex.vision.app.navigation.PendingLiveList
import com.welbenex.vision.app.navigation.liveDetailIdArg
import com.welbenex.vision.app.navigation.liveDetailScreen
import com.welbenex.vision.app.navigation.liveListScreen
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.ui.startFeedTest
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import com.welbenex.vision.app.ui.top
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveScreensTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()
    private lateinit var nav: NavHostController
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val api get() = ApiClient.apiService
    /**
     * Builds the stream URL the seed gives a live, so tests can compare it with what the player
     * was given.
     */
    private fun stream(name: String) = "https://live.app.example/live/$name.m3u8"

    /** The stand-in and the stores; [phone] signs a seeded user in (user 4 hosts none of the lives). */
    private fun start(phone: String? = "13800000004") {
        startFeedTest(context, phone)
        // Set up after seeding; the list test expects its first page to hold the loaded lives.
        LiveListStore.initialize(context)
    }

    /** live_list and live_detail through their route wrappers; [route] is opened on top of the list. */
    private fun open(route: String? = null) {
        compose.setContent {
            StarVisionTheme {
                nav = rememberNavController()
                NavHost(nav, startDestination = "live_list") {
                    composable("live_list") { liveListScreen(rememberCoroutineScope(), nav, {}, context, mutableStateOf(true), it) }
                    composable("live_detail/{liveId}", listOf(navArgument("liveId") { liveDetailIdArg(this) })) { liveDetailScreen(nav, it) }
                    // The greeting route is an empty target whose greetingId defaults to 0, used
                    // only to read the argument the list passes.
                    composable("daily_greeting?greetingId={greetingId}", listOf(navArgument("greetingId") { type = NavType.IntType; defaultValue = 0 })) {}
                }
            }
        }
        // Pushed after the first composition, so live_list stays under the opened route on the
        // back stack.
        if (route != null) compose.runOnIdle { nav.navigate(route) }
    }

    private fun waitFor(text: String, present: Boolean = true) = compose.waitUntil(10_000) {
        // Matches substrings, because texts such as view counts have more words around them.
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() == present
    }

    /** Waits for [condition] on state the main looper updates (replies, the pager's fling on Android frames). */
    private fun settled(condition: () -> Boolean) = compose.waitUntil(10_000) {
        // Each poll moves the main looper forward 50 ms, so tasks posted to it run between checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        condition()
    }

    private fun live(id: Int) = runBlocking { api.getLiveDetail(id) }.getOrThrow().data!!

    private fun comments(id: Int) = runBlocking { api.getLiveComments(id, 1, 50) }.getOrThrow().data!!.data

    /**
     * Reads the ViewModel stored on the live_list entry, which is the one the list screen uses.
     */
    private fun listViewModel() = ViewModelProvider(nav.getBackStackEntry("live_list"))[LiveListViewModel::class.java]

    /**
     * Reads the ViewModel of the route currently on top, which is the open room.
     */
    private fun roomViewModel() = ViewModelProvider(nav.currentBackStackEntry!!)[LiveDetailViewModel::class.java]

    /** The room's player on the page at [position]. */
    private fun player(position: Int): Player? {
        // Depth-first search for the first RecyclerView in the view tree.
        fun find(v: View): RecyclerView? = v as? RecyclerView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val rv = find(compose.activity.window.decorView)
        val holder = rv?.findViewHolderForAdapterPosition(position)
        // Null when that page has no bound holder or the holder is another type.
        return (holder as? LiveFeedAdapter.LiveViewHolder)?.getPlayerView()?.player
    }

    /** The stream the room's player was given for the page at [position]. */
    private fun playerUrl(position: Int): String? = player(position)?.currentMediaItem?.localConfiguration?.uri?.toString()

    @Test
    fun theListOpensTheGreetingAndARoomWithTheStartedLives() {
        start()
        open()
        waitFor("夜跑训练营")
        // Either content description is accepted; the test does not fix which greeting shortcut
        // shows.
        compose.onNode(hasContentDescription("早安打卡") or hasContentDescription("晚安打卡")).performClick()
        compose.waitForIdle()
        // The list opens the greeting with id 0.
        assertEquals("0", nav.top().second["greetingId"])
        compose.runOnIdle { nav.popBackStack() }
        compose.onNodeWithText("夜跑训练营").performClick()
        compose.waitForIdle()
        assertEquals("live_detail/{liveId}" to "2", nav.top().let { it.first to it.second["liveId"] })
        // Opening a room hands over all loaded lives in order, and the store has saved the same
        // first page.
        assertEquals(listOf(1, 2, 3), PendingLiveList.lives.map { it.id })
        assertEquals(listOf(1, 2, 3), runBlocking { LiveListStore.getFirstPage() }!!.map { it.id })
    }

    @Test
    fun pullingTheListDownReloadsIt() {
        start()
        open()
        // The cached first page shows while the first load runs, and a pull during a load is not taken.
        settled { listViewModel().uiState.value.let { it.list.isNotEmpty() && !it.isLoading } }
        waitFor("${live(1).viewCount} 人看过")
        // Adds a view on the server, so the reloaded list must show the new count read again from
        // live(1).
        runBlocking { api.recordLiveView(1) }
        // Pulling down on the scrollable list starts the reload.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        waitFor("${live(1).viewCount} 人看过")
    }

    @Test
    fun aRoomPlaysTakesLikesCommentsAndFollowsAndSwipesToTheNext() {
        start()
        // Fills the list the room pages through before opening it, taking the server's sort_order
        // order.
        PendingLiveList.lives = runBlocking { api.getLives(1, 20, "sort_order") }.getOrThrow().data!!.data
        val views = live(2).viewCount
        open("live_detail/1")
        waitFor("春日花市直播")
        waitFor("芍药好漂亮！")
        // Page 0 must be given live 1's stream before playback readiness is checked.
        compose.waitUntil(10_000) { playerUrl(0) == stream("spring-market") }
        settled { player(0)?.playbackState == Player.STATE_READY }
        assertEquals(false, roomViewModel().uiState.value.isEnded)

        val likes = live(1).likeCount
        compose.onNodeWithContentDescription("点赞").performClick()
        compose.waitUntil(10_000) { live(1).likeCount == likes + 1 }

        val count = comments(1).size
        compose.onNodeWithText("发送").performClick()
        // An empty send adds nothing to the room's comments.
        assertEquals(count, roomViewModel().uiState.value.comments.size)
        compose.onNode(hasSetTextAction()).performTextInput("花市几点关门？")
        compose.onNodeWithText("发送").performClick()
        waitFor("花市几点关门？")
        compose.waitUntil(10_000) { comments(1).size == count + 1 }

        val following = live(1).isFollowing == true
        // Taps whichever follow label shows now, and then expects the state to flip.
        compose.onNodeWithText(if (following) "已关注" else "关注").performClick()
        compose.waitUntil(10_000) { live(1).isFollowing == !following }

        compose.onRoot().performTouchInput { swipeUp() }
        // Swiping up moves the pager to page 1, which must be given live 2's stream.
        settled { roomViewModel().uiState.value.currentIndex == 1 && playerUrl(1) == stream("night-run") }
        waitFor("夜跑训练营")
        // Opening the next room adds a view to live 2.
        compose.waitUntil(10_000) { live(2).viewCount > views }
    }

    @Test
    fun signedOutALikeIsTakenBackAndFollowingAsksForLogin() {
        start(phone = null)
        PendingLiveList.lives = listOf(live(2))
        open("live_detail/2")
        waitFor("夜跑训练营")
        val likes = roomViewModel().uiState.value.likeCount
        compose.onNodeWithContentDescription("点赞").performClick()
        // The like is counted at once on the screen, before any reply.
        assertEquals(likes + 1, roomViewModel().uiState.value.likeCount)
        // Signed out, the count then falls back to the value before the tap.
        settled { roomViewModel().uiState.value.likeCount == likes }
        compose.onNodeWithText("关注").performClick()
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "请先登录" }
    }

    @Test
    fun aLinkOpensOneRoomAndAnUnknownOneSaysSo() {
        start()
        // An empty list makes the room open from the link's id alone.
        PendingLiveList.lives = emptyList()
        open("live_detail/999")
        waitFor("直播不存在")
        compose.runOnIdle { nav.navigate("live_detail/3") }
        waitFor("手冲咖啡入门")
        // Live 3 loads but is marked as ended.
        waitFor("直播已结束")
    }
}

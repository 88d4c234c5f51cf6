/*
 * Robolectric tests of the video-detail screen, run under a NavHost that uses the app's own route
 * pattern and argument builders. open() signs in, composes the graph and then navigates to the
 * route under test. waitUntil pumps the main looper on every poll, so replies to the screen's
 * requests are handled while a test waits. feed() and playing() reach into the View tree to find
 * the RecyclerView pager and the media URL that a page's player holds. The last test drives
 * VideoDetailViewModel with no UI at all.
 */
package com.welbenex.vision.app.ui.videodetail

import android.app.Application
import android.content.ContentUris
import android.content.Context
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.data.model.CreatePostRequest
import com.welbenex.vision.app.data.model.MediaItem
import com.welbenex.vision.app.navigation.videoDetailScreen
import com.welbenex.vision.app.navigation.videoFromArg
import com.welbenex.vision.app.navigation.videoInitialIndexArg
import com.welbenex.vision.app.navigation.videoInitialPostIdsArg
import com.welbenex.vision.app.navigation.videoPostIdArg
import com.welbenex.vision.app.navigation.videoTagIdArg
import com.welbenex.vision.app.navigation.videoTagNameArg
import com.welbenex.vision.app.navigation.videoUserIdArg
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.ui.startFeedTest
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import com.welbenex.vision.app.ui.top
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Giving the plain framework Application keeps Robolectric from starting any Application subclass
 * that the manifest names.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoDetailScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * This is assigned only during composition, so it can be read only after setContent has
     * composed, as open() does through runOnIdle.
     */
    private lateinit var nav: NavHostController
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /** Opens [route] through the route wrapper, with user 1 signed in. */
    private fun open(route: String) {
        startFeedTest(context, "13800000001")
        compose.setContent {
            StarVisionTheme {
                nav = rememberNavController()
                // The empty "home" start destination gives the back stack a root under
                // video_detail, so navigate() pushes the screen on top of it.
                NavHost(nav, startDestination = "home") {
                    composable("home") {}
                    // The pattern takes postId as a path segment and six optional query arguments.
                    // A route such as "video_detail/5" leaves all six at whatever defaults the
                    // video*Arg builders set.
                    composable(
                        "video_detail/{postId}?initialPostIds={initialPostIds}&initialIndex={initialIndex}&from={from}&tagId={tagId}&tagName={tagName}&userId={userId}",
                        listOf(
                            navArgument("postId") { videoPostIdArg(this) },
                            navArgument("initialPostIds") { videoInitialPostIdsArg(this) },
                            navArgument("initialIndex") { videoInitialIndexArg(this) },
                            navArgument("from") { videoFromArg(this) },
                            navArgument("tagId") { videoTagIdArg(this) },
                            navArgument("tagName") { videoTagNameArg(this) },
                            navArgument("userId") { videoUserIdArg(this) },
                        )
                    ) { videoDetailScreen(nav, {}, mutableStateOf(true), it) }
                    // This empty destination exists so that the ad's navigation to post_detail
                    // resolves, and the test then reads its postId from the back stack.
                    composable("post_detail/{postId}?from={from}", listOf(navArgument("from") { type = NavType.StringType; nullable = true })) {}
                }
            }
        }
        // runOnIdle waits until the first composition has set nav and attached the graph before
        // navigating.
        compose.runOnIdle { nav.navigate(route) }
    }

    // The view model's replies come back through the main looper, which the wait runs as well.
    private fun waitUntil(condition: () -> Boolean) = compose.waitUntil(10_000) {
        // This runs the tasks queued on the main looper on each poll; without it, posted results
        // would sit unhandled until the 10 s timeout.
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /**
     * hasText matches the whole text, not a substring, and one matching node anywhere in the tree
     * is enough.
     */
    private fun waitFor(text: String) = waitUntil { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * This walks the views depth-first and returns the first RecyclerView it finds, or null if
     * there is none.
     */
    private fun feed(view: View = compose.activity.window.decorView): RecyclerView? =
        view as? RecyclerView ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { feed(g.getChildAt(it)) } }

    /** The media URL the shared player was given for the page at [index]. */
    private fun playing(index: Int) = (feed()!!.findViewHolderForAdapterPosition(index) as? VideoViewHolder)
        ?.playerView?.player?.currentMediaItem?.localConfiguration?.uri?.toString()

    @Test
    fun swipingToTheNextVideoPlaysItAndTheAdOpensItsPost() {
        startFeedTest(context, "13800000001")
        // createPost is suspending, so runBlocking is used here. getOrThrow fails the test on a
        // failed request, and the new id goes into the initial list.
        val next = runBlocking {
            ApiClient.apiService.createPost(CreatePostRequest(title = "江边夜跑", type = "video", media = listOf(MediaItem("video", "https://cdn.example/media/run.mp4"))))
        }.getOrThrow().data!!.id
        // With this route, post 5 is page 0 and the newly created post is page 1.
        open("video_detail/5?initialPostIds=5,$next&from=discover")
        waitFor("城市夜景")
        waitUntil { playing(0) == "https://cdn.example/media/video1.mp4" }

        // smoothScrollToPosition animates, so the next wait moves the looper clock 50 ms per poll
        // to let its frames run.
        compose.runOnUiThread { feed()!!.smoothScrollToPosition(1) }
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); playing(1) == "https://cdn.example/media/run.mp4" }
        waitFor("江边夜跑")

        compose.onNodeWithText("评论").performClick()
        // The post was created just now with no comments, so the sheet shows a count of 0.
        waitFor("共 0 条评论")
        compose.onNodeWithContentDescription("关闭").performClick()

        waitFor("周末早午餐指南")
        compose.onNodeWithText("去看看").performClick()
        // The ad's button navigates away, and the pushed post_detail entry must carry postId "2"
        // (a path argument, so it is compared as a string).
        waitUntil { nav.top().second["postId"] == "2" }
    }

    @Test
    fun aVideoThatAllowsDownloadIsSavedToTheGallery() {
        open("video_detail/5")
        waitFor("城市夜景")
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText("保存视频").performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        val videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        // The last row is taken as the newest insert. Column 0 is _ID because it is the only
        // column requested.
        val id = context.contentResolver.query(videos, arrayOf(MediaStore.MediaColumns._ID), null, null, null)!!.use { it.moveToLast(); it.getLong(0) }
        val saved = context.contentResolver.openInputStream(ContentUris.withAppendedId(videos, id))!!.use { it.readBytes() }
        val served = javaClass.classLoader!!.getResourceAsStream("standin/static/media/video1.mp4")!!.use { it.readBytes() }
        // A byte-for-byte comparison with the served file shows that the whole download was
        // written, not just a row created.
        assertArrayEquals(served, saved)
    }

    @Test
    fun aVideoThatForbidsDownloadOffersNoSave() {
        open("video_detail/8")
        waitFor("雨后小巷")
        compose.onNodeWithContentDescription("更多").performClick()
        // Waiting for another menu item first ensures the menu is open, so the absence check below
        // cannot pass before the menu renders.
        waitFor("举报")
        compose.onNodeWithText("保存视频").assertDoesNotExist()
    }

    @Test
    fun aListWithoutValidIdsShowsItsError() {
        // Neither "abc" (not a number) nor 0 counts as a valid id. The error appears even though
        // the path's postId 5 is valid.
        open("video_detail/5?initialPostIds=abc,0&from=discover")
        waitFor("无效的视频列表")
    }

    @Test
    fun anImagePostIsNotPlayedAsAVideo() {
        open("video_detail/2")
        waitFor("该帖子不是视频类型")
    }

    @Test
    fun aFailedLikeIsRolledBack() {
        // No phone is passed here, so no one is signed in.
        startFeedTest(context)
        // ApplicationProvider returns the Application set in @Config, which is what makes this
        // cast hold.
        val vm = VideoDetailViewModel(context as Application)
        vm.load("5")
        waitUntil { vm.uiState.value.currentPost != null && !vm.uiState.value.isLoading }
        val before = vm.uiState.value.currentPost!!
        // Signed out, so the server refuses the like.
        vm.toggleLike()
        waitUntil { vm.uiState.value.error != null }
        // For example, (false, 3) before must read (false, 3) again once the error is set. A null
        // count before is expected to read 0 afterwards.
        assertEquals(before.isLiked to (before.likeCount ?: 0), vm.uiState.value.currentPost!!.let { it.isLiked to it.likeCount })
    }
}

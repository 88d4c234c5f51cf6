/*
 * Exercises the post detail route against the app's API under Robolectric. open() shows an empty
 * home route and then navigates to post_detail through the route's own argument builders and
 * wrapper, so a deleted post has a page to return to. Because the screen's results arrive on the
 * main looper, waits go through waitUntil or idleUntil, which idle that looper between checks.
 * Outcomes are confirmed by reading the post or its comments back from the API. The last test
 * drives PostDetailViewModel directly, without any content.
 */
package com.welbenex.vision.app.ui.postdetail

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.data.model.CreatePostRequest
import com.welbenex.vision.app.data.model.MediaItem
import com.welbenex.vision.app.navigation.postDetailFromArg
import com.welbenex.vision.app.navigation.postDetailPostIdArg
import com.welbenex.vision.app.navigation.postDetailScreen
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.ui.startFeedTest
import com.welbenex.vision.app.ui.theme.StarVisionTheme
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
class PostDetailScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private lateinit var nav: NavHostController
    private val api get() = ApiClient.apiService
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /** Opens post_detail/[postId] through the route wrapper; user 1 is signed in unless [phone] is null. */
    private fun open(postId: Int, phone: String? = "13800000001") {
        startFeedTest(context, phone)
        compose.setContent {
            StarVisionTheme {
                nav = rememberNavController()
                NavHost(nav, startDestination = "home") {
                    composable("home") {}
                    composable(
                        "post_detail/{postId}?from={from}",
                        listOf(navArgument("postId") { postDetailPostIdArg(this) }, navArgument("from") { postDetailFromArg(this) })
                    ) { postDetailScreen(nav, {}, mutableStateOf(phone != null), it) }
                }
            }
        }
        // Navigation waits until the composition is idle, because nav is a lateinit assigned
        // inside setContent and would be unset before the first composition.
        compose.runOnIdle { nav.navigate("post_detail/$postId") }
    }

    // The view model's replies come back through the main looper, which the wait runs as well.
    private fun waitUntil(condition: () -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    private fun waitFor(text: String, present: Boolean = true) = waitUntil {
        // With present = false it waits for the text to vanish, e.g. the comment sheet's title
        // after a send.
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() == present
    }

    /**
     * Polls outside the compose rule, for the view-model test that shows no content. It idles the
     * main looper between checks 20 ms apart and fails with "timed out" after 10 seconds.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Returns the Result unopened, so a test can check isFailure as well as read data.
     */
    private fun post(id: Int) = runBlocking { api.getPost(id) }

    @Test
    fun likeCommentAndCopyTheLinkOfAPost() {
        open(7)
        waitFor("街角咖啡")
        val before = post(7).getOrThrow().data!!
        // The like button's label is the like count when it is positive, otherwise the placeholder
        // text; e.g. 3 likes gives "3", while 0 or null gives the placeholder.
        val label = before.likeCount?.takeIf { it > 0 }?.toString() ?: "点赞"
        // The bottom bar's clickables in order: the comment pill, then the like button.
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText(label)))[1].performClick()
        // Compared with the state before the click, so it passes whether the post started out
        // liked or not.
        waitUntil { post(7).getOrThrow().data!!.isLiked != before.isLiked }

        compose.onNodeWithText("写点什么...").performClick()
        // onNode requires exactly one node with a text input action, so the comment box must be
        // the only editable field at this point.
        compose.onNode(hasSetTextAction()).performTextInput("转角遇到咖啡")
        compose.onNodeWithText("发送").performClick()
        waitFor("发表评论", present = false)
        waitFor("转角遇到咖啡")
        assertTrue(runBlocking { api.getPostComments(7) }.getOrThrow().data!!.data.any { it.content == "转角遇到咖啡" })

        compose.onNodeWithContentDescription("分享").performClick()
        compose.onNodeWithText("复制链接").performClick()
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("/share/post?id=7&mid=1", clip.getItemAt(0).text.toString())
    }

    @Test
    fun anEmptyCommentIsNotSent() {
        open(3)
        waitFor("今天的书桌")
        // An empty comment must leave the server's count unchanged and the sheet, found by its
        // title, still open.
        val before = post(3).getOrThrow().data!!.commentCount
        compose.onNodeWithText("写点什么...").performClick()
        compose.onNodeWithText("发送").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("发表评论").assertExists()
        assertEquals(before, post(3).getOrThrow().data!!.commentCount)
    }

    @Test
    fun aLongPressedImageIsSavedToTheGallery() {
        open(1)
        waitFor("海边的傍晚")
        // The long-press target is the single node with a scroll-to-index action on this screen.
        compose.onNode(hasScrollToIndexAction()).performTouchInput { longClick() }
        compose.onNodeWithText("保存").performClick()
        // Waits for any toast first, then checks its text, so a wrong message fails with a clear
        // mismatch instead of a timeout.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aReportIsSentWithTheChosenReason() {
        open(6)
        waitFor("今日穿搭")
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText("举报").performClick()
        compose.onNodeWithText("抄袭搬运").performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "举报已提交" }
    }

    @Test
    fun theAuthorDeletesTheirPostAndLeavesTheScreen() {
        startFeedTest(context, "13800000001")
        // Created through the API as user 1 so the signed-in user is the author; the returned id
        // is then opened.
        val mine = runBlocking {
            api.createPost(CreatePostRequest(title = "待删除", type = "image", media = listOf(MediaItem("image", "https://cdn.example/media/post1.png"))))
        }.getOrThrow().data!!.id
        open(mine)
        waitFor("待删除")
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText("删除").performClick()
        // Clicked twice: onNodeWithText needs a single match each time, so the menu item must be
        // gone when the confirming button with the same text shows up.
        compose.onNodeWithText("删除").performClick()
        waitUntil { nav.currentDestination?.route == "home" }
        assertTrue(post(mine).isFailure)
    }

    @Test
    fun aFailedLikeIsRolledBack() {
        startFeedTest(context)
        // Built straight from the application context, so only idleUntil can drive its work.
        val vm = PostDetailViewModel(context as Application)
        vm.loadPostDetail("1")
        // Both the post and its comments must finish loading first, so the state checked
        // afterwards comes only from toggleLike.
        idleUntil { vm.uiState.value.post != null && !vm.uiState.value.commentsLoading }
        val likes = vm.uiState.value.post!!.likeCount
        // Signed out, so the server refuses the like.
        vm.toggleLike()
        idleUntil { vm.uiState.value.toastMessage != null }
        // The toast marks the refused request; by then the optimistic change must be undone, with
        // the post not liked and the count back at its loaded value (null counted as 0).
        assertEquals(false, vm.uiState.value.post!!.isLiked)
        assertEquals(likes ?: 0, vm.uiState.value.post!!.likeCount)
    }
}

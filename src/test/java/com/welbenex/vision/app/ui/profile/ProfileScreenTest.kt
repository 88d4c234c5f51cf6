/*
 * Drives the profile screen under Robolectric against the backend reached through ApiClient. Each
 * test signs in a freshly registered user, seeds posts, a collection, comments, favourites or
 * likes through the API, then composes ProfileScreen with its real view model. The navigation
 * callbacks do not navigate: they append short strings to opened, so assertions compare
 * opened.last() with the string a tap should produce. Waiting goes through settle and settleText,
 * which run the main looper until a text appears or disappears, because view-model results resume
 * there.
 */
package com.welbenex.vision.app.ui.profile

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.data.model.CreatePostRequest
import com.welbenex.vision.app.data.model.MediaItem
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.ui.registerAndSignIn
import com.welbenex.vision.app.ui.startAuthTest
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The 400×1000 dp screen is tall, so the header, the tabs and the first rows of a list are laid
 * out and can be clicked without scrolling.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w400dp-h1000dp")
class ProfileScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private val api get() = ApiClient.apiService
    /**
     * JUnit builds a new instance per test method, so this log starts empty in every test.
     */
    private val opened = mutableListOf<String>()

    /** A fresh user signed in (the stand-in outlives a test). */
    @Before
    fun signIn() {
        startAuthTest(ApplicationProvider.getApplicationContext())
        registerAndSignIn()
    }

    /**
     * Blocks until the API answers and returns the new post's id. getOrThrow and !! make a failed
     * request or a missing body fail the test here rather than later in the UI.
     */
    private fun post(title: String) = runBlocking {
        api.createPost(CreatePostRequest(title = title, type = "image", media = listOf(MediaItem("image", "https://cdn.example/media/post1.png"))))
    }.getOrThrow().data!!.id

    /**
     * The screen with its real view model (ProfileRouteContent, the "profile" route's wrapper, is out of the build
     * until the app-update glue it calls compiles); navigation is recorded in [opened].
     */
    private fun show() {
        // A compose rule accepts setContent only once per test, so each test calls show() at most
        // once and must seed its data before that call.
        compose.setContent {
            StarVisionTheme {
                // Post clicks record "post <id>", note clicks "<from> <id>" and follow-list clicks
                // "follows <tab>". Every callback passed as {} leaves opened unchanged.
                ProfileScreen(
                    viewModel = viewModel(key = "profile"),
                    onPostClick = { opened += "post ${it.id}" },
                    onNoteClick = { id, _, from -> opened += "$from $id" },
                    onFollowListClick = { _, tab -> opened += "follows $tab" },
                    onUserClick = {}, onCollectionManagementClick = { opened += "collections" }, onProfileEditClick = { opened += "edit" },
                    onChangePasswordClick = {}, onProfileQrClick = {}, onScanClick = {}, onDailyGreetingClick = {},
                    onFootprintsClick = {}, onUserAgreementClick = {}, onPrivacyPolicyClick = {}, onSettingsClick = {},
                    onLoginClick = {}, onCheckUpdateClick = {}, onProfileDrawerVisibleChange = {}, onAiChatClick = {},
                    onAccountSwitchClick = {}, onEditBioClick = {},
                    isCheckingAppUpdate = false
                )
            }
        }
    }

    /**
     * settleText matches by substring, so a line that holds more around the expected text still
     * counts. present = false waits for the text to vanish. Both give up after 15 s.
     */
    private fun waitFor(text: String, present: Boolean = true) = compose.settleText(text, present)

    @Test
    fun myProfileShowsTheHeaderTheFourTabsAndFiltersNotesByCollection() {
        // Only the first post goes into the new collection, so the collection filter can be seen
        // to hide the second. The comment, favourite and like target post ids 3, 2 and 7, which
        // must already exist on the backend.
        val inTrip = post("海边日出")
        post("夜市小吃")
        runBlocking {
            val collection = api.createCollection("旅途").getOrThrow().data!!.id
            api.addPostToCollection(collection, inTrip).getOrThrow()
            api.addComment(postId = 3, content = "书桌好整齐").getOrThrow()
            api.favoritePost(2).getOrThrow()
            api.likePost(7).getOrThrow()
        }
        // The signed-in user is read back so the header check can build the expected id text.
        val me = runBlocking { UserStore.getUser()!! }
        show()
        waitFor("星视界号: ${me.id}")
        waitFor("海边日出")
        waitFor("夜市小吃")

        // Waiting for the post outside the collection to disappear comes first, so the click below
        // lands on the filtered list and not on the list from before the filter took effect.
        compose.onNodeWithText("旅途").performClick()
        waitFor("夜市小吃", present = false)
        waitFor("海边日出")
        compose.onNodeWithText("海边日出").performClick()
        assertEquals("post $inTrip", opened.last())

        // Each tab is expected to show a text tied to the seeding: the comment's content, then the
        // titles the test expects for favourited post 2 and liked post 7.
        compose.onNodeWithText("评论").performClick()
        waitFor("书桌好整齐")
        compose.onNodeWithText("收藏").performClick()
        waitFor("周末早午餐")
        compose.onNodeWithText("周末早午餐").performClick()
        // Polled rather than asserted at once: "my_favorites 2" comes from onNoteClick with from =
        // "my_favorites" and id 2, and it may be recorded only after the looper runs.
        compose.settle { opened.last() == "my_favorites 2" }
        compose.onNodeWithText("赞过").performClick()
        waitFor("街角咖啡")

        // Checked right after the click with no wait, so this callback is expected to run during
        // the click itself. Tab index 1 is what this label is expected to pass.
        compose.onNodeWithText("粉丝").performClick()
        assertEquals("follows 1", opened.last())
        // The edit entry sits behind the menu opened by its content description.
        compose.onNodeWithContentDescription("菜单").performClick()
        compose.onNodeWithText("个人资料").performClick()
        assertEquals("edit", opened.last())
    }

    @Test
    fun aUserWithNoCollectionReachesCollectionManagementFromTheNotesTab() {
        // No seeding: a fresh user has no collection, and the notes tab is expected to offer this
        // entry instead.
        show()
        waitFor("管理")
        compose.onNodeWithText("管理").performClick()
        assertEquals("collections", opened.last())
    }

    @Test
    fun aFavouriteWhosePostIsGoneIsDroppedWhenTapped() {
        // The post is favourited and shown in the list first, then deleted on the server, so the
        // row on screen points at a post that no longer exists.
        val gone = post("即将删除的帖子")
        runBlocking { api.favoritePost(gone).getOrThrow() }
        show()
        compose.onNodeWithText("收藏").performClick()
        waitFor("即将删除的帖子")
        runBlocking { api.deletePost(gone).getOrThrow() }

        // The tap must show the toast, remove the row, and record no my_favorites navigation at
        // all.
        compose.onNodeWithText("即将删除的帖子").performClick()
        compose.settle { ShadowToast.getTextOfLatestToast() == "收藏不存在或帖子已下架" }
        waitFor("即将删除的帖子", present = false)
        assertFalse(opened.any { it.startsWith("my_favorites") })
    }

    @Test
    fun longPressingMyCommentDeletesIt() {
        // The comment is added before show(), so it is in place when the comments tab first loads.
        runBlocking { api.addComment(postId = 2, content = "早午餐看起来不错").getOrThrow() }
        show()
        waitFor("评论")
        compose.onNodeWithText("评论").performClick()
        waitFor("早午餐看起来不错")
        compose.onNodeWithText("早午餐看起来不错").performTouchInput { longClick() }
        compose.onNodeWithText("删除").performClick()
        compose.onNodeWithText("确定").performClick()
        waitFor("早午餐看起来不错", present = false)
        // Besides the screen, the server is checked too, but only the first page of 20 of the
        // user's comments.
        val mine = runBlocking { api.getMyComments(1, 20).getOrThrow().data!!.data }
        assertFalse(mine.any { it.content == "早午餐看起来不错" })
    }
}

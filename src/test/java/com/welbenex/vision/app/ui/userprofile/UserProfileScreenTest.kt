/*
 * Tests another user's profile page and the follower and following lists through the route table's
 * wrappers. setUp registers an author, creates two image notes and puts the first in a new
 * collection. It then registers a second account as the viewer, so tests run as the viewer unless
 * they sign out or sign in again. open() hosts both routes with their argument definitions plus
 * the detail routes, and a login request only sets a flag. After each UI action, follow state is
 * checked against the API, not only against the screen.
 */
package com.welbenex.vision.app.ui.userprofile

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.data.model.CreatePostRequest
import com.welbenex.vision.app.data.model.MediaItem
import com.welbenex.vision.app.data.repository.AuthRepository
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.navigation.userFollowListInitialTabArg
import com.welbenex.vision.app.navigation.userFollowListScreen
import com.welbenex.vision.app.navigation.userFollowListUserIdArg
import com.welbenex.vision.app.navigation.userProfileCollectionIdArg
import com.welbenex.vision.app.navigation.userProfileScreen
import com.welbenex.vision.app.navigation.userProfileUserIdArg
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.ui.detailRoutes
import com.welbenex.vision.app.ui.profile.settle
import com.welbenex.vision.app.ui.profile.settleText
import com.welbenex.vision.app.ui.registerAndSignIn
import com.welbenex.vision.app.ui.startAuthTest
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Another user's page and the follower / following lists, through the route table's wrappers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w400dp-h1000dp")
class UserProfileScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private lateinit var nav: NavHostController
    /**
     * Set by the login lambda the screens receive; a guest's follow tap is expected to set it.
     */
    private var loginAsked = false
    private val api get() = ApiClient.apiService
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    private var author = 0
    private lateinit var viewerPhone: String

    /** A fresh author with a note in a collection and another note, then a fresh viewer signed in. */
    @Before
    fun setUp() {
        startAuthTest(context)
        registerAndSignIn()
        // The author's id is read while the author is still the signed-in user, before the viewer
        // takes over.
        author = runBlocking { UserStore.getUser()!!.id }
        runBlocking {
            // Only this first note goes into the collection; the second exists so the collection
            // filter has something to hide.
            val note = api.createPost(CreatePostRequest(title = "山间小路", type = "image", media = listOf(MediaItem("image", "https://cdn.example/media/post1.png")))).getOrThrow().data!!.id
            api.createPost(CreatePostRequest(title = "雨后街道", type = "image", media = listOf(MediaItem("image", "https://cdn.example/media/post1.png")))).getOrThrow()
            api.addPostToCollection(api.createCollection("徒步").getOrThrow().data!!.id, note).getOrThrow()
        }
        // Registering again makes the viewer the signed-in user for every test.
        viewerPhone = registerAndSignIn()
    }

    private fun open(route: String) {
        compose.setContent {
            StarVisionTheme {
                val context = LocalContext.current
                nav = rememberNavController()
                NavHost(nav, startDestination = route) {
                    composable(
                        "user_profile/{userId}?collectionId={collectionId}",
                        listOf(navArgument("userId") { userProfileUserIdArg(this) }, navArgument("collectionId") { userProfileCollectionIdArg(this) })
                    ) { userProfileScreen(context, nav, { loginAsked = true }, it) }
                    composable(
                        "user_follow_list/{userId}?initialTab={initialTab}",
                        listOf(navArgument("userId") { userFollowListUserIdArg(this) }, navArgument("initialTab") { userFollowListInitialTabArg(this) })
                    ) { userFollowListScreen(context, nav, { loginAsked = true }, it) }
                    detailRoutes()
                }
            }
        }
    }

    private fun waitFor(text: String, present: Boolean = true) = compose.settleText(text, present)

    /** Note tiles carry their title as the cover's description. */
    private fun waitForNote(title: String, present: Boolean = true) =
        compose.settle { compose.onAllNodesWithContentDescription(title).fetchSemanticsNodes().isNotEmpty() == present }

    /**
     * Reads isFollowing from the API for the signed-in user; a null flag counts as not following.
     */
    private fun following(user: Int) = runBlocking { api.getUser(user) }.getOrThrow().data!!.isFollowing == true

    /** The follow button (the header's 关注 count comes first). */
    private val followButton get() = compose.onAllNodes(hasText("关注") and hasClickAction()).onLast()

    @Test
    fun anotherUsersPageFollowsUnfollowsFiltersByCollectionAndSharesItsLink() {
        // Both notes show with collectionId=0, so here it means no collection filter.
        open("user_profile/$author?collectionId=0")
        waitForNote("山间小路")
        waitForNote("雨后街道")
        compose.onNodeWithText("徒步").performClick()
        // Selecting the collection leaves only the note added to it.
        waitForNote("雨后街道", present = false)

        followButton.performClick()
        waitFor("已关注")
        assertTrue(following(author))
        compose.onNodeWithText("已关注").performClick()
        // Unfollowing asks for confirmation first.
        compose.onNodeWithText("确定").performClick()
        waitFor("已关注", present = false)
        assertFalse(following(author))

        compose.onNodeWithContentDescription("分享").performClick()
        compose.onNodeWithText("复制链接").performClick()
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertTrue(clip.getItemAt(0).text.toString().contains("$author"))
    }

    @Test
    fun myOwnPageOffersEditingInsteadOfFollowing() {
        val me = runBlocking { UserStore.getUser()!!.id }
        open("user_profile/$me?collectionId=0")
        waitFor("编辑主页")
        // On one's own page the only clickable 关注 node is the header count, so exactly one match
        // means there is no follow button.
        assertEquals(1, compose.onAllNodes(hasText("关注") and hasClickAction()).fetchSemanticsNodes().size)
    }

    @Test
    fun aSignedOutVisitorIsSentToLoginToFollow() {
        // Clearing the stored user makes the visitor a guest for this test.
        runBlocking { UserStore.clearUser() }
        open("user_profile/$author?collectionId=0")
        waitForNote("山间小路")
        followButton.performClick()
        compose.settle { loginAsked }
        // The guest's tap must not create a follow on the server.
        assertFalse(following(author))
    }

    @Test
    fun theFollowListFollowsBackSwitchesTabsAndOpensAUser() {
        val viewer = runBlocking { UserStore.getUser()!!.id }
        // A fresh fan follows the viewer, then the viewer signs in again.
        startAuthTest(context)
        registerAndSignIn()
        val fan = runBlocking { UserStore.getUser()!! }
        runBlocking {
            api.followUser(viewer).getOrThrow()
            AuthRepository().login(viewerPhone, null, "secret1").getOrThrow()
        }

        // initialTab=1 opens the tab where the fan appears with a follow-back button.
        open("user_follow_list/$viewer?initialTab=1")
        waitFor(fan.nickname!!)
        compose.onNodeWithText("回关").performClick()
        waitFor("互相关注")
        // After following back, the pair is mutual and the API confirms it.
        assertTrue(following(fan.id))
        // The other tab's label still reads 关注 0 here, so it is matched by that text; the fan then
        // shows in this list too.
        compose.onNodeWithText("关注 0").performClick()
        waitFor(fan.nickname!!)
        compose.onNodeWithText(fan.nickname!!).performClick()
        // Opening a user from the list passes their id as the userId argument of the profile
        // route.
        compose.settle { nav.currentBackStackEntry?.arguments?.getString("userId") == fan.id.toString() }
        assertEquals("user_profile/{userId}?collectionId={collectionId}", nav.currentDestination?.route)
    }
}

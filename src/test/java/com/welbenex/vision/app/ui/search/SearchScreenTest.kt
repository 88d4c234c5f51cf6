/*
 * Tests the search screen inside a NavHost that holds the app's search route and detailRoutes(),
 * so tapping a result lands on post detail. startFeedTest signs in and provides the feed data the
 * keywords match. Each test opens a route built by Routes.searchRoute, types into the only text
 * field and submits with the IME action. The 1600 dp height keeps more result rows laid out and
 * clickable.
 */
package com.welbenex.vision.app.ui.search

import android.app.Application
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.data.store.TokenStore
import com.welbenex.vision.app.data.model.LoginRequest
import com.welbenex.vision.app.navigation.Routes
import com.welbenex.vision.app.navigation.searchScreen
import com.welbenex.vision.app.navigation.searchUserIdArg
import com.welbenex.vision.app.navigation.searchUserNameArg
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.ui.detailRoutes
import com.welbenex.vision.app.ui.startFeedTest
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import com.welbenex.vision.app.ui.top
import com.welbenex.vision.app.ui.waitForPost
import com.welbenex.vision.app.ui.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "h1600dp")
class SearchScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private lateinit var nav: NavHostController

    @Before
    fun setUp() {
        // Signing in comes before setContent, so the screen's first requests already carry a
        // token.
        startFeedTest(ApplicationProvider.getApplicationContext())
        compose.setContent {
            StarVisionTheme {
                val context = LocalContext.current
                nav = rememberNavController()
                NavHost(nav, startDestination = "start") {
                    composable("start") {}
                    composable(
                        "search?userId={userId}&userName={userName}",
                        listOf(navArgument("userId") { searchUserIdArg(this) }, navArgument("userName") { searchUserNameArg(this) })
                    ) { searchScreen(context, nav, it) }
                    detailRoutes()
                }
            }
        }
    }

    /**
     * runOnIdle runs navigate once the content, and so nav, has been set.
     */
    private fun open(route: String) = compose.runOnIdle { nav.navigate(route) }

    /**
     * An empty keyword skips typing and only submits the field as it is. Typing adds to whatever
     * text the field already holds.
     */
    private fun search(keyword: String) {
        if (keyword.isNotEmpty()) compose.onNode(hasSetTextAction()).performTextInput(keyword)
        compose.onNode(hasSetTextAction()).performImeAction()
    }

    @Test
    fun searchingAllPostsListsMatchesAndOpensOne() {
        // Both titles are expected for this keyword. The tap must open post_detail with postId
        // "7", compared with the route pattern as a pair.
        open(Routes.searchRoute())
        search("美食")
        compose.waitForPost("周末早午餐")
        compose.waitForPost("街角咖啡")
        compose.onNodeWithText("街角咖啡").performClick()
        compose.waitForIdle()
        assertEquals("post_detail/{postId}?from={from}" to "7", nav.top().let { it.first to it.second["postId"] })
    }

    @Test
    fun anEmptyQueryListsNothingAndOneUsersSearchKeepsToTheirPosts() {
        // With a user id and name, the field's hint names that user. Submitting empty text shows
        // the prompt instead of results.
        open(Routes.searchRoute("2", "周远山"))
        compose.onNodeWithText("搜索 周远山 的作品").assertExists()
        search("")
        compose.onNodeWithText("输入关键词后搜索").assertExists()
        search("美食")
        compose.waitForPost("周末早午餐")
        // This title appears in the all-posts search above, so its absence here shows the results
        // are kept to user 2's posts.
        assertEquals(0, compose.onAllNodes(hasText("街角咖啡")).fetchSemanticsNodes().size)
    }

    @Test
    fun aFailedPageShowsRetryAndRetryLoadsIt() {
        // "me" as the user argument makes the first page fail while signed in as the default user,
        // so the retry button appears.
        open(Routes.searchRoute("me"))
        search("日常")
        compose.waitForText("重试")
        runBlocking {
            // Signing in as another account and saving its token before the retry makes the
            // retried page load that account's post.
            val login = ApiClient.apiService.login(LoginRequest(phone = "13800000003", password = "Vision123!")).getOrThrow()
            TokenStore.saveToken(login.data!!.token)
        }
        compose.onNodeWithText("重试").performClick()
        compose.waitForPost("今天的书桌")
    }
}

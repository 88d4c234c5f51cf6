/*
 * Tests the collection-management list and detail screens against BackendServer, signed in as
 * 13800000001 through startFeedTest. show hosts both collection routes and empty post detail
 * routes in a NavHost. The tests act through the UI and confirm results by querying the API
 * directly (myTitles, postsOfCollection1), polling because saves complete asynchronously.
 * Collection names get a nanoTime suffix because the backend's state outlives a test. Row buttons
 * are found with inRowOf, which matches nodes by the vertical center of a title shown in that row.
 */
package com.welbenex.vision.app.ui.collection

import android.app.Application
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.click
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.navigation.collectionIdArg
import com.welbenex.vision.app.navigation.collectionManagementDetailScreen
import com.welbenex.vision.app.navigation.collectionManagementScreen
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.ui.detailRoutes
import com.welbenex.vision.app.ui.startFeedTest
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CollectionScreensTest {
    @get:Rule
    val compose = createComposeRule()

    /** 林小夏 (user 1) is signed in; the collection routes of the table, opened at the list. */
    private fun show() {
        compose.setContent {
            StarVisionTheme {
                // The detail screen takes a Context, read here from the composition.
                val context = LocalContext.current
                val nav = rememberNavController()
                NavHost(nav, startDestination = "collection_management") {
                    composable("collection_management") { collectionManagementScreen(nav, it) }
                    composable(
                        "collection_management/{collectionId}",
                        listOf(navArgument("collectionId") { collectionIdArg(this) })
                    ) { collectionManagementDetailScreen(context, nav, it) }
                    // Lets navigation from a collection to post or video detail resolve instead of
                    // failing.
                    detailRoutes()
                }
            }
        }
    }

    @Before
    fun signIn() = startFeedTest(ApplicationProvider.getApplicationContext(), "13800000001")

    private fun waitForText(text: String, present: Boolean = true) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present
    }

    /** Waits until the dialog is gone (its field holds the typed name too) and the list has a row titled [title]. */
    private fun waitForRow(title: String) = compose.waitUntil(10_000) {
        // Both checks are needed: while the dialog is open its field also shows the typed name and
        // would satisfy the title check alone.
        compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() && compose.onAllNodesWithText(title).fetchSemanticsNodes().isNotEmpty()
    }

    private fun myTitles() = runBlocking {
        // Only the first page of up to 100 collections is read, so later titles are not seen.
        ApiClient.apiService.getMyCollections(page = 1, limit = 100).getOrThrow().data!!.data.map { it.title }
    }

    private fun postsOfCollection1() = runBlocking {
        // Ids of the first 20 posts of collection 1.
        ApiClient.apiService.getCollectionPosts(1, 1, 20).getOrThrow().data!!.data.map { it.id }
    }

    /** A picker row's button: on the same line as the (last shown) [title]. */
    private fun inRowOf(title: String): SemanticsMatcher {
        // Takes the center y of the last node showing title; a node matches when its top-to-bottom
        // span contains it, e.g. y = 300 matches a button spanning 280 to 320.
        val y = compose.onAllNodesWithText(title).onLast().fetchSemanticsNode().boundsInRoot.center.y
        return SemanticsMatcher("in the row of $title") { y in it.boundsInRoot.top..it.boundsInRoot.bottom }
    }

    @Test
    fun createRenameAndDeleteACollection() {
        // The suffix ranges from 0 to 99999.
        val name = "合集${System.nanoTime() % 100000}"
        show()
        waitForText("旅行日记")
        compose.onNodeWithContentDescription("新建合集").performClick()
        // An empty name is refused: the create button stays disabled
        compose.onNodeWithText("创建").assertIsNotEnabled()
        // The first text field is the name field of the create dialog.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput(name)
        compose.onNodeWithText("创建").performClick()
        waitForRow(name)

        // onFirst because more than one node in the row can match.
        compose.onAllNodes(hasText("编辑") and inRowOf(name)).onFirst().performClick()
        // The edit dialog opens asynchronously with the current name prefilled, so its field is
        // awaited before replacing the text.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and hasText(name)).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasSetTextAction() and hasText(name)).onFirst().performTextReplacement("$name 改")
        compose.onNodeWithText("保存").performClick()
        waitForRow("$name 改")
        // The backend must hold the new title, not just the screen.
        compose.waitUntil(10_000) { "$name 改" in myTitles() }

        compose.onAllNodes(hasText("删除") and inRowOf("$name 改")).onFirst().performClick()
        waitForText("删除合集")
        // The last 删除 node is the dialog's confirm button, since the row's own button also reads
        // 删除.
        compose.onAllNodesWithText("删除").onLast().performClick()
        waitForText("$name 改", present = false)
        compose.waitUntil(10_000) { "$name 改" !in myTitles() }
    }

    @Test
    fun draggingTheLastCollectionUpSavesTheNewOrder() {
        val name = "排序${System.nanoTime() % 100000}"
        // Created through the API before the screen opens; the drag acts on the last handle shown.
        runBlocking { ApiClient.apiService.createCollection(name).getOrThrow() }
        val before = myTitles()
        show()
        waitForText(name)
        // The handle's description is only reachable in the unmerged tree.
        compose.onAllNodesWithContentDescription("拖动排序", useUnmergedTree = true).onLast()
            .performTouchInput { swipeUp(startY = centerY, endY = centerY - 60f) }
        // Moving up one row lowers its index by one, e.g. from 5 to 4.
        compose.waitUntil(10_000) { myTitles().indexOf(name) == before.indexOf(name) - 1 }
    }

    @Test
    fun removingAndAddingMyPostsInACollection() {
        // Collection 1 then holds posts 1 and 4, so removing 4 leaves [1].
        runBlocking { ApiClient.apiService.addPostToCollection(1, 4).getOrThrow() }
        show()
        waitForText("旅行日记")
        // The row's middle holds its edit / delete buttons: tap its title side
        compose.onNodeWithText("旅行日记").performTouchInput { click(centerLeft + Offset(24f, 0f)) }
        waitForText("只给自己看")
        // Remove post 4 from its row (with confirmation)
        compose.onAllNodesWithText("移除").onLast().performClick()
        waitForText("从合集中移除")
        compose.onAllNodesWithText("移除").onLast().performClick()
        waitForText("只给自己看", present = false)
        assertEquals(listOf(1), postsOfCollection1())

        // The picker lists my posts: post 1 is in the collection (移出), post 4 can be added
        compose.onNodeWithContentDescription("添加帖子").performClick()
        waitForText("添加")
        // The 添加 button in post 4's row; afterwards the same row's button reads 移出.
        compose.onNode(hasText("添加") and inRowOf("只给自己看")).performClick()
        compose.waitUntil(10_000) { postsOfCollection1() == listOf(1, 4) }
        compose.onNode(hasText("移出") and inRowOf("只给自己看")).performClick()
        compose.waitUntil(10_000) { postsOfCollection1() == listOf(1) }
    }
}

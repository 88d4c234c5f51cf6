package com.welbenex.vision.app.ui

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.welbenex.vision.app.data.store.AppSettingsStore
import com.welbenex.vision.app.data.store.TagStore
import com.welbenex.vision.app.data.store.TokenStore
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.data.model.LoginRequest
import com.welbenex.vision.app.network.ApiClient
import kotlinx.coroutines.runBlocking
import standin.backend.BackendServer

/** Stores and the stand-in, as VisionApplication would set them up; [phone] logs that seeded user in. */
fun startFeedTest(context: Context, phone: String? = null) {
    BackendServer.startOnce()
    ApiClient.initialize(context)
    UserStore.initialize(context)
    TagStore.initialize(context)
    AppSettingsStore.initialize(context)
    runBlocking {
        TokenStore.clearToken()
        UserStore.clearUser()
        if (phone != null) {
            val login = ApiClient.apiService.login(LoginRequest(phone = phone, password = "Vision123!")).getOrThrow().data!!
            TokenStore.saveToken(login.token)
            UserStore.saveUser(login.user)
        }
    }
}

/** The detail routes the feeds open (their screens are another job's): empty pages with the table's patterns. */
fun NavGraphBuilder.detailRoutes() {
    composable("post_detail/{postId}?from={from}", listOf(
        navArgument("postId") { type = NavType.StringType },
        navArgument("from") { type = NavType.StringType; nullable = true },
    )) {}
    composable(
        "video_detail/{postId}?initialPostIds={initialPostIds}&initialIndex={initialIndex}&from={from}&tagId={tagId}&tagName={tagName}&userId={userId}",
        listOf("initialPostIds", "from", "tagId", "tagName", "userId").map { name ->
            navArgument(name) { type = NavType.StringType; nullable = true }
        } + navArgument("initialIndex") { type = NavType.IntType; defaultValue = 0 }
    ) {}
}

/** Route pattern and string arguments of the entry on top of the back stack. */
fun NavHostController.top(): Pair<String?, Map<String, String?>> {
    val entry = currentBackStackEntry!!
    val args = entry.arguments
    return entry.destination.route to (args?.keySet()?.associateWith { args.get(it)?.toString() } ?: emptyMap())
}

/** The vertical post grid of a feed (the stand-in's state is shared, so other tests' posts may be there too). */
val feedGrid = hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)

/** Waits until a post titled [title] is in the feed, scrolled into view. */
fun ComposeContentTestRule.waitForPost(title: String) = waitUntil(10_000) {
    runCatching { onNode(feedGrid).performScrollToNode(hasText(title)) }.isSuccess
}

/** Waits until the feed's load is over: its pull indicator spins meanwhile, while an earlier test's cached rows may show. */
fun ComposeContentTestRule.waitForFeedLoad() = waitUntil(10_000) {
    onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo), useUnmergedTree = true).fetchSemanticsNodes().isEmpty()
}

/** Waits until [text] is (or is no longer) shown. */
fun ComposeContentTestRule.waitForText(text: String, present: Boolean = true) = waitUntil(10_000) {
    onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() == present
}

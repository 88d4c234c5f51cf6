package com.welbenex.vision.app.ui

import android.content.Context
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

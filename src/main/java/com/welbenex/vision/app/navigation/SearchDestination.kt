/*
 * Provides the search route in two forms. SearchDestination uses a default view model and tags
 * each video it opens with the submitted keyword. searchDestination reads userId and userName from
 * the back stack entry, turns userId into a SearchScope and builds its view model through a
 * factory. That scope then decides which origin and user id a video navigation carries.
 * searchScreen is the route table's entry into searchDestination, and the two argument helpers
 * declare userId and userName as strings that default to empty.
 */
package com.welbenex.vision.app.navigation

import android.app.Application
import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.search.SearchScope
import com.welbenex.vision.app.ui.search.SearchScreen
import com.welbenex.vision.app.ui.search.SearchViewModel
import com.welbenex.vision.app.ui.search.SearchViewModelFactory

/**
 * This takes no route arguments and builds its view model without a factory. Every video it opens
 * is tagged "search" and sends no user id.
 */
internal class SearchDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val viewModel: SearchViewModel = viewModel()
        SearchScreen(viewModel, remember(navController) {
            {
                navController.navigateUp()
            }
        }, remember(navController) {
            { post: Post ->
                navController.navigate(Routes.postDetailRoute(post.id.toString()))
            }
        }, remember(navController, viewModel) {
            { post: Post, initialPostIds: String, initialIndex: Int ->
                navController.navigate(
                    Routes.videoDetailRoute(
                        post.id.toString(),
                        initialPostIds,
                        initialIndex,
                        "search",
                        tagName = viewModel.submittedKeyword.value.takeIf { it.isNotBlank() },
                    ),
                )
            }
        })
    }
}

/**
 * Declaring a default makes the argument optional, so a route without it still matches and reading
 * it yields "" instead of nothing.
 */
private fun NavArgumentBuilder.emptyStringArgument() {
    type = NavType.StringType
    defaultValue = ""
}

/**
 * This has the same settings as emptyStringArgument and is used for userName.
 */
private fun NavArgumentBuilder.emptyStringArgumentAlt() {
    type = NavType.StringType
    defaultValue = ""
}

@Composable
private fun searchDestination(
    context: Context,
    controller: NavHostController,
    animatedScope: AnimatedContentScope,
    entry: NavBackStackEntry
) {
    // orEmpty covers a missing bundle or key, so the scope choice below only has to test for
    // blank.
    val userIdParam = entry.arguments?.getString("userId").orEmpty()
    // A blank name becomes null; for example, the default "" reaches SearchScreen as null.
    val userName = entry.arguments?.getString("userName")?.takeIf { it.isNotBlank() }
    // For example, "" gives All, "me" gives Mine, "42" gives User(42), and "abc" gives All because
    // toIntOrNull returns null.
    val scope = when {
        userIdParam.isBlank() -> SearchScope.All
        userIdParam == "me" -> SearchScope.Mine
        else -> userIdParam.toIntOrNull()?.let { SearchScope.User(it) } ?: SearchScope.All
    }
    // viewModel(factory) only uses the factory when no instance exists yet for this entry. So the
    // scope is fixed when the entry first composes.
    val factory = SearchViewModelFactory(context.applicationContext as Application, scope)
    val viewModel: SearchViewModel = viewModel(factory = factory)
    val onBack: () -> Unit = remember(controller) { { controller.navigateUp() } }
    val onPostClick = remember(controller) { { post: Post -> controller.navigate(Routes.postDetailRoute(post.id.toString())) } }
    // The keys include scope and viewModel because the lambda reads both. Every branch reads
    // submittedKeyword at click time, so a blank keyword sends no tag.
    val onVideoClick = remember(controller, scope, viewModel) {
        { post: Post, videoList: String, index: Int ->
            when (scope) {
                // Only Mine sends the origin "search_mine".
                SearchScope.Mine -> controller.navigate(
                    Routes.videoDetailRoute(
                        postId = post.id.toString(),
                        initialPostIds = videoList,
                        initialIndex = index,
                        from = "search_mine",
                        tagName = viewModel.submittedKeyword.value.takeIf { it.isNotBlank() }
                    )
                )
                // All and User both send "search". User also sends its id as a string, for example
                // User(42) gives userId "42", while All sends no user id.
                SearchScope.All -> controller.navigate(
                    Routes.videoDetailRoute(
                        postId = post.id.toString(),
                        initialPostIds = videoList,
                        initialIndex = index,
                        from = "search",
                        tagName = viewModel.submittedKeyword.value.takeIf { it.isNotBlank() }
                    )
                )
                is SearchScope.User -> controller.navigate(
                    Routes.videoDetailRoute(
                        postId = post.id.toString(),
                        initialPostIds = videoList,
                        initialIndex = index,
                        from = "search",
                        tagName = viewModel.submittedKeyword.value.takeIf { it.isNotBlank() },
                        userId = scope.userId.toString()
                    )
                )
            }
        }
    }

    // userName only reaches the screen; it does not change the scope or the view model.
    SearchScreen(
        viewModel = viewModel,
        onBack = onBack,
        onPostClick = onPostClick,
        onVideoClick = onVideoClick,
        userName = userName
    )
}

/** "search" 路由表调用的入口与参数，交给 [searchDestination]。 */
internal fun searchUserIdArg(builder: NavArgumentBuilder) = builder.emptyStringArgument()

/**
 * This declares the userName argument with the same empty-string default as userId.
 */
internal fun searchUserNameArg(builder: NavArgumentBuilder) = builder.emptyStringArgumentAlt()

/**
 * The route table calls this with the animation scope as receiver, which is forwarded as
 * animatedScope.
 */
@Composable
internal fun AnimatedContentScope.searchScreen(
    context: Context,
    controller: NavHostController,
    entry: NavBackStackEntry
) = searchDestination(context, controller, this, entry)

package com.welbenex.vision.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.search.SearchScreen
import com.welbenex.vision.app.ui.search.SearchViewModel

/**
 * Composable body for the search destination, wiring search results to the detail screens.
 */
internal class AppNavigationLambda21(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A blank submitted keyword is passed to the video route as null rather than as an empty
        // keyword.
        val viewModel: SearchViewModel = viewModel()
        // The video callback also keys on the view model, since it reads that view model's
        // submitted keyword.
        SearchScreen(viewModel, remember(navController) {
            {
                // Back leaves search by popping it off the stack.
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
                        searchKeyword = viewModel.submittedKeyword.value.takeIf { it.isNotBlank() },
                    ),
                )
            }
        })
    }
}

/*
 * Renders the post detail destination by passing the raw route arguments and navigation callbacks
 * to PostDetailScreen. Unlike the create-post route, it never redirects here. It hands the login
 * flag and navigateToLogin to the screen.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.ui.postdetail.PostDetailScreen
import com.welbenex.vision.app.ui.postdetail.PostDetailViewModel

@Composable
internal fun AnimatedContentScope.PostDetailRouteContent(
    backStackEntry: NavBackStackEntry,
    navController: NavHostController,
    navigateToLogin: () -> Unit,
    isLoggedIn: MutableState<Boolean?>
) {
    // The post id stays a nullable string and is never parsed, so absent or malformed values reach
    // the screen as they are.
    val postId = backStackEntry.arguments?.getString("postId")
    val from = backStackEntry.arguments?.getString("from")
    // Uses the default factory, so the route arguments reach the screen, not the view model
    // constructor.
    val vm: PostDetailViewModel = viewModel()
    // A null login state is passed as false.
    val loggedIn = isLoggedIn.value == true
    PostDetailScreen(
        postId,
        from,
        vm,
        { navController.navigateUp() },
        { editPostId -> navController.navigate(Routes.editPostRoute(editPostId)) },
        { userId -> navController.navigate(Routes.userProfileRoute(userId)) },
        loggedIn,
        navigateToLogin
    )
}
